/*
 * Extends ListView with a pull-down header that refreshes and a footer that loads more. The header
 * is hidden by a negative top padding equal to its measured height, and dispatchTouchEvent moves
 * it through NORMAL, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING as the finger drags and
 * lifts, guided by isFirstPage and isLastPage from the scroll callbacks. A refresh calls
 * OnRefreshListener.onRefresh on a new thread and posts the result to an internal Handler, which
 * shows success or failure and resets the header a second later. A pull-up or footer click posts a
 * message that calls OnPullUpRefreshListener with that Handler, and the load ends when a
 * completion message comes back through it.
 */
package com.cylalix.ic.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalix.ic.R;

/**  
 * ClassName:PullToRefreshListView <br/>  
 * Function:下拉刷新、上拉加载更多的listview  
 */  
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener{
	
	
	/**
	 * 释放刷新
	 */
	private static final int RELEASE_TO_REFRESH = 2;
	/**
	 * 普通状态
	 */
	private static final int NORMAL = 0;
	/**
	 * 正在刷新
	 */
	private static final int REFRESHING = 3;
	
	/**
	 * 刷新完成
	 */
	private static final int REFRESH_COMPLETED = 1;
	
	/**
	 * 开始刷新
	 */
	private static final int PULL_TO_REFRESH = 1;
	
    
	/**
	 * 结果返回
	 */
	private static final int REFRESH_RESULT = 0;

	
	/**
	 * 是否第一页
	 */
	private boolean isFirstPage = false;
	
	/**
	 * 是否最后一页
	 */
	private boolean isLastPage = false;
	
	/**
	 * 是否单独使用
	 */
	private boolean isOnly = false;
	
	/**
	 * 刷新状态
	 */
	private int mRefreshState;
	
	/**
	 * 下拉初始x
	 */
	float downPinterX;
	/**
	 * 下拉初始y
	 */
	private float downPinterY;
	/**
	 * 移动后y
	 */
	private float movePinterY;
	
	/**
	 * head初始补白
	 */
	private int initTopPading;
	
	/**
	 * 带补白
	 */
	private int topPading;
	
	/**
	 * 头部布局
	 */
	private LinearLayout headerView;
	
	/**
	 * 头部高度
	 */
	private int mHeadContentHeight;
	
	/**
	 * 向下动画
	 */
	private RotateAnimation mDownRotate;
	
	/**
	 * 向上动画
	 */
	private RotateAnimation mUpRotate;
	
	/**
	 * 头部图片
	 */
	private ImageView mRefreshImgview;
	
	/**
	 * 头部文字
	 */
	private TextView mRefreshTextView;
	
	/**
	 * 头部动画图片
	 */
	private ImageView mRefreshProgressBar;
	
	/**
	 * 尾部布局
	 */
	private LinearLayout footerView;
	
	/**
	 * 尾部文字
	 */
	private TextView mRefreshFooterTextView;
	
	/**
	 * 尾部动画图片
	 */
	private ImageView mRefreshFooterProgressBar;
	
	/**
	 * 刷新接口
	 */
	private OnRefreshListener mRefreshListener;
	
	private LayoutInflater mLayoutInflater;
	
	/**
	 * When false, the header skips its arrow, text and progress changes, but the padding-driven
	 * pull and the refresh still run.
	 */
	private boolean isShowHeaderView = true;
	
	/**
	 * Footer progress animation; the footer image's drawable must be an AnimationDrawable or the
	 * cast in init fails.
	 */
	private AnimationDrawable animationDrawable;
	
	/**
	 * Header progress animation, taken the same way from the header's progress image.
	 */
	private AnimationDrawable animationDrawable1;
	
	/**
	 * Created in init on the constructing thread, normally the UI thread; worker threads post
	 * results to it, and the pull-up listener receives it.
	 */
	private Handler handler;
	
	/**
	 * Extra distance, set to 20 in init, subtracted when turning drag distance into header
	 * padding.
	 */
	private int mPullOffset = 0;
	
	/**
	 * onRefresh runs on a worker thread and its return value picks the success or failure text;
	 * onRefreshComplete runs on the handler's thread after the header resets.
	 */
	public interface OnRefreshListener {
		public boolean onRefresh();
		public void onRefreshComplete();
	}
	/*
	 *	上拉加载更多
	 */	
	public interface OnPullUpRefreshListener{		
		/**
		 * Called on the handler's thread; nothing in this class sends PULL_UP_REFRESH_COMPLETED
		 * (3), so the load ends only when the listener sends that message to the given handler,
		 * and until then isPullUPing blocks new pulls.
		 */
		public void onPullUpRefresh(Handler handler);	
	}

	/**
	 * 上拉处理接口
	 */
	private OnPullUpRefreshListener mPullUpRefreshListener;
	
	/*
	 * 标记是否允许上拉加载更多
	 */
	private boolean isPullUPCompleted = false;
	
	/*
	 * 标记是否已经在上拉加载更多
	 */
	private boolean isPullUPing = false;
	
	/*
	 * 下拉刷新Result
	 */
	private static final int PULL_REFRESH_COMPLETED_ARG1_SUCCESS = 0;
	
	/**
	 * arg1 values for REFRESH_COMPLETED; an empty message carries arg1 0, so it reads as success.
	 */
	private static final int PULL_REFRESH_COMPLETED_ARG1_FAILED = 1;
	
	/*
	 * 上拉加载更多Result
	 */
	
	private static final int PULL_UP_REFRESH_COMPLETED_ARG1_SUCCESS = 0;
	
	/**
	 * arg1 values expected on the listener's completion message; any other value leaves the footer
	 * text unchanged.
	 */
	private static final int PULL_UP_REFRESH_COMPLETED_ARG1_FAILED = 1;
	/*
	 * 上拉加载更多完成
	 */
	private static final int PULL_UP_REFRESH_COMPLETED = 3;
	/**
	 * 上拉刷新结果
	 */
	private static final int PULL_UP_REFRESH_RESULT = 2;
	
	/*
	 * 标记尾部是否已隐藏
	 */
	private boolean mIsFooterViewHide = false;
	
	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context){
		// 设置动画
		mDownRotate = new RotateAnimation(0, 180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mDownRotate.setInterpolator(new LinearInterpolator());
		mDownRotate.setDuration(250);
		// Both flips last 250 ms, and fillAfter holds the arrow at its end angle until
		// clearAnimation.
		mDownRotate.setFillAfter(true);

		mUpRotate = new RotateAnimation(180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mUpRotate.setInterpolator(new LinearInterpolator());
		mUpRotate.setDuration(250);
		mUpRotate.setFillAfter(true);
		
		//下拉刷新的头部
		mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The list is passed only for layout params (attachToRoot false); the view is placed
		// inside headerView below.
		View headerLayout = mLayoutInflater.inflate(R.layout.pulltorefreshlistview, this,false);
		mRefreshImgview = (ImageView)headerLayout.findViewById(R.id.pull_to_refresh_imageview);
		mRefreshTextView = (TextView)headerLayout.findViewById(R.id.pull_to_refresh_textview);
		
		mRefreshProgressBar = (ImageView)headerLayout.findViewById(R.id.pull_to_refresh_progressbar);
		
		animationDrawable1 = (AnimationDrawable)mRefreshProgressBar.getDrawable();
		
		
		headerView = new LinearLayout(context);
	
		// 设置headerView参数
		headerView.setMinimumHeight(0);
		headerView.setGravity(Gravity.CENTER);
		// Padding of a fresh LinearLayout, read before the negative padding is applied; topPading
		// is reset to it after each refresh.
		initTopPading = headerView.getPaddingTop();
		
		//获得当前view的paddingtop赋值给自己写的值，便能再次利用
		topPading = headerView.getPaddingTop();
		
		headerView.addView(headerLayout);
		//上拉加载的尾部
		footerView = new LinearLayout(context);
		footerView.setMinimumHeight(0);
		footerView.setGravity(Gravity.CENTER);
		footerView.setBackgroundResource(R.drawable.footer_bg_topbar);
		View footerLayout = mLayoutInflater.inflate(R.layout.pulltorefreshfooterlistview,this,false);
		mRefreshFooterTextView = (TextView)footerLayout.findViewById(R.id.pull_to_refresh_footer_textview);
		mRefreshFooterProgressBar = (ImageView)footerLayout.findViewById(R.id.pull_to_refresh_footer_progressbar);
		animationDrawable = (AnimationDrawable)mRefreshFooterProgressBar.getDrawable();
		
		footerView.addView(footerLayout);//将上拉加载的layout赋值给footerview
		
		mPullOffset = 20;
		
		// Measuring before layout makes mHeadContentHeight known, so a top padding of minus that
		// height hides the header above the list.
		measureView(headerView);
		mHeadContentHeight = headerView.getMeasuredHeight();
		//默认情况下把头部隐藏
		headerView.setPadding(headerView.getPaddingLeft(), -mHeadContentHeight, headerView.getPaddingRight(), headerView.getPaddingBottom());
		// Header and footer are list rows: the header is position 0 and the footer the last
		// position, which the scroll callbacks test.
		addHeaderView(headerView);
		addFooterView(footerView);
		
		// The list is its own scroll listener, which keeps isFirstPage and isLastPage current; a
		// later setOnScrollListener call would replace it.
		super.setOnScrollListener(this);
		
		//为footerview添加点击事件
		setFooterViewClickListener();
		
		//初始刷新状态
		mRefreshState = NORMAL;
		
		handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// REFRESH_COMPLETED shares the value 1 with the PULL_TO_REFRESH state, but here it
				// is compared only with msg.what.
				if(msg.what==REFRESH_COMPLETED){
					if(msg.arg1==PULL_REFRESH_COMPLETED_ARG1_SUCCESS){
						mRefreshTextView.setText(R.string.success);
					}
					else if(msg.arg1==PULL_REFRESH_COMPLETED_ARG1_FAILED){
						mRefreshTextView.setText(R.string.failed);
					}
					animationDrawable1.stop(); 
					
					// Clearing isOnly lets the next gesture show the header or arm a pull-up
					// again.
					if(isOnly){
						isOnly=false;
					}
					// The result shows for a second before the header goes back.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							onRefreshComplete();
						}
					}, 1000);
					
				}
				// The pull-up listener is called here on the handler's thread, not on the worker
				// thread that sent this message.
				if(msg.what==PULL_UP_REFRESH_RESULT){
					mPullUpRefreshListener.onPullUpRefresh(handler);	
					if(isOnly){
						isOnly=false;
					}
				}
				if(msg.what==PULL_UP_REFRESH_COMPLETED){
					if(msg.arg1==PULL_UP_REFRESH_COMPLETED_ARG1_SUCCESS){
						mRefreshFooterTextView.setText(R.string.success);
					}
					else if(msg.arg1==PULL_UP_REFRESH_COMPLETED_ARG1_FAILED){
						mRefreshFooterTextView.setText(R.string.failed);
					}
					mRefreshFooterProgressBar.setVisibility(View.GONE);
					animationDrawable.stop(); 
					// The result shows for a second before the normal text comes back, unless another
					// load has started by then.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!isPullUPing) {
								mRefreshFooterTextView.setText(R.string.normal);
							}
						}
					}, 1000);
					// Clearing isPullUPing lets the next ACTION_DOWN and ACTION_MOVE through; the
					// delayed reset above reads it a second later.
					isPullUPing = false;
				}
			}
			
		};
		
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The header row is position 0, so isFirstPage holds whenever the header or the first item
		// is the top visible row.
		if(firstVisibleItem == 0){
			isFirstPage = true;
		}
		else{
			isFirstPage = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState == OnScrollListener.SCROLL_STATE_IDLE && (mRefreshState == RELEASE_TO_REFRESH) && isShowHeaderView){
			mRefreshImgview.startAnimation(mUpRotate);
		}
		
		// isLastPage is set only when scrolling stops with the last position, the footer, visible;
		// any non-idle state clears it, so a pull-up arms only once the list has settled at the
		// bottom.
		if(scrollState == OnScrollListener.SCROLL_STATE_IDLE && (view.getLastVisiblePosition() == view.getCount()-1)){
			isLastPage = true;
		}
		else{
			isLastPage = false;
		}
	}
	
	/**
	 * Only the header's top padding changes, which moves its content into or out of view.
	 */
	private void setPadding(int paddingTop){
		headerView.setPadding(headerView.getPaddingLeft(), paddingTop, headerView.getPaddingRight(), headerView.getPaddingBottom());
		invalidate();
	}
	
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When isNeedPullUP ends false the event is consumed here: false is returned without
		// reaching ListView, so the list neither scrolls nor clicks.
		boolean isNeedPullUP=true;
		boolean result = false;
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			// While refreshing or loading more, downs and moves are dropped; an up is dropped only
			// while refreshing.
			if(mRefreshState!=REFRESHING && !isPullUPing){
				downPinterX = ev.getX();
				downPinterY = ev.getY();
				// Every accepted touch starts in PULL_TO_REFRESH, so a tap that never drags down
				// is turned back to NORMAL on ACTION_UP.
				mRefreshState = PULL_TO_REFRESH;
			}
			else{
				isNeedPullUP=false;
				break;
			}
			break;
		case MotionEvent.ACTION_UP:
			if(mRefreshState!=REFRESHING){
				if(mRefreshState == RELEASE_TO_REFRESH){
					//下拉刷新
					mRefreshState = REFRESHING;
					if(isShowHeaderView){
						mRefreshImgview.clearAnimation();
						mRefreshImgview.setVisibility(View.GONE);
						animationDrawable1.start();
						mRefreshProgressBar.setVisibility(View.VISIBLE);
						mRefreshTextView.setText(R.string.ongoing);
					}
					//异步刷新
					new Thread(new Runnable() {
						@Override
						public void run() {
							onRefresh();
						}
					}).start();
					// 完全显示
					setPadding(0);
					topPading = initTopPading;
				}
				else if(mRefreshState == PULL_TO_REFRESH){
					//未到释放距离，取消下拉
					mRefreshState = NORMAL;
					if(isShowHeaderView){
						mRefreshImgview.clearAnimation();
						hideHeaderView();
						if(isOnly){
							isOnly=false;
						}
						setPadding(0);
					}
				}
				
				/*
				 *  上拉加载更多功能 
				 */
				if(isPullUPCompleted){
					//上拉加载
					isPullUPCompleted=false;
					// isPullUPCompleted is set only by an upward move at the bottom, so the load
					// starts on release; isPullUPing then blocks new gestures until completion.
					isPullUPing=true;
					animationDrawable.start();
					mRefreshFooterProgressBar.setVisibility(View.VISIBLE);
					mRefreshFooterTextView.setText(R.string.ongoing);
					//异步刷新
					new Thread(new Runnable() {
							@Override
							public void run() {
								onPullUpRefresh();
							}
						}).start();
				}
			}
			else{
				isNeedPullUP=false;
				break;
			}
			
			break;
		case MotionEvent.ACTION_MOVE:
			
			if(mRefreshState!=REFRESHING && !isPullUPing){
				movePinterY = ev.getY();
				if((movePinterY-downPinterY)>0){//判断是否往下滑动
					// The cast comes before the division by 3. With a 100 px header, a 480 px drag
					// gives 160 − 100 − 20 = 40, still PULL_TO_REFRESH; 483 px gives 41, over the
					// 40 threshold in prepareRefresh, so the state becomes RELEASE_TO_REFRESH.
					topPading = ((int)(movePinterY-downPinterY)/3)-mHeadContentHeight-mPullOffset;
					
					if(isFirstPage){//判断当前是否是listview的第一页
						// isOnly makes the header show once per gesture; it is cleared when the
						// gesture is cancelled or the refresh completes.
						if(!isOnly){
							isOnly = true;
							//显示头部
							if(isShowHeaderView){
								showHeaderView();
							}
						}
						prepareRefresh();
					}
				}
				else{
					// An upward drag arms a load only when the list has settled at the bottom and
					// the footer is shown; isOnly keeps it to once per gesture.
					if((movePinterY<downPinterY)&&isLastPage&&!mIsFooterViewHide){
						//判断当前是否是listview的最后一页
						if(!isPullUPing){//判断是否正在执行pullup操作
							//可以加载更多
							if(!isOnly){
								isOnly=true;
								isPullUPCompleted=true;
							}
						}
					}
				}
			
			}
			else{
				isNeedPullUP=false;
				break;
			}
			
			break;
		default: 
			break;
	 }
	 
		if(!isNeedPullUP){
			return result;
		}
		else{
			return super.dispatchTouchEvent(ev);
		} 
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		// Each new adapter hides the footer and sets mIsFooterViewHide, which disables pull-up and
		// footer clicks until showFooterView is called.
		hideFooterView();
		
		super.setAdapter(adapter);
	}
	
	public void setOnRefreshListener(OnRefreshListener mRefreshListener) {
		this.mRefreshListener = mRefreshListener;
	}
	
	/*
	 * 上拉加载更多功能
	 */
	public void setOnPullUpRefreshListener(
			OnPullUpRefreshListener mPullUpRefreshListener) {
		this.mPullUpRefreshListener = mPullUpRefreshListener;
	}
	
	/*
	 * setFooterViewClickListener
	 * 点击添加上拉oncliclk事件
	 */
	
	public void setFooterViewClickListener(){
		footerView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Like a pull-up: nothing while the footer is hidden or a load runs, and a load
				// started here blocks touches until its result comes.
				if (mIsFooterViewHide || isPullUPing) {
					return;
				}
				isPullUPing = true;
				mRefreshFooterProgressBar.setVisibility(View.VISIBLE);
				mRefreshFooterTextView.setText(R.string.ongoing);
				animationDrawable.start(); 
				//异步加载
				new Thread(new Runnable() {
					@Override
					public void run() {
						onPullUpRefresh();
					}
				}).start();
			}
		});
	}
	
	public void prepareRefresh(){
		// Called on each downward move, so the arrow flip restarts while in PULL_TO_REFRESH;
		// padding follows the drag in both states, and after passing 40 the state stays
		// RELEASE_TO_REFRESH even if the drag shortens.
		if(mRefreshState == PULL_TO_REFRESH){
			//下拉刷新
			if(isShowHeaderView){
				mRefreshImgview.setVisibility(View.VISIBLE);
				mRefreshImgview.startAnimation(mDownRotate);
				mRefreshTextView.setText(R.string.pull);
			}
			setPadding(topPading);
			if(topPading>40){
				mRefreshState = RELEASE_TO_REFRESH;
			}
		}
		else if(mRefreshState == RELEASE_TO_REFRESH){
			if(isShowHeaderView){
				mRefreshTextView.setText(R.string.release);
			}
			setPadding(topPading);
		}
	}
	
	/*
	 * 执行下拉刷新
	 * 异步刷新
	 */
	public void onRefresh() {
		if (mRefreshListener != null) {
			// Runs on the worker thread started in dispatchTouchEvent, so the listener may block;
			// the message hands the result to the UI-thread handler.
			boolean refreshed = mRefreshListener.onRefresh();
			//返回结果
			Message msg = new Message();
			msg.what = REFRESH_COMPLETED;
			if(refreshed){
				msg.arg1 = PULL_REFRESH_COMPLETED_ARG1_SUCCESS;
			}
			else{
				msg.arg1 = PULL_REFRESH_COMPLETED_ARG1_FAILED;
			}
			handler.sendMessage(msg);
		} else {
			// Without a listener the refresh completes at once, so the list takes touches again.
			handler.sendEmptyMessage(REFRESH_COMPLETED);
		}
	}
	
	/*
	 * 执行上拉加载更多
	 * 异步加载
	 * 
	 */
	public void onPullUpRefresh() {
		if(mPullUpRefreshListener!=null){
			// Only a message is sent here; the listener itself is called when the handler
			// processes it.
			handler.sendEmptyMessage(PULL_UP_REFRESH_RESULT);
		}
	}

	/**
	 * 
	 * 完成操作
	 */
	public void onRefreshComplete() {
		// 恢复初始高度
		mRefreshState = NORMAL;
		// Resets the header to idle: state NORMAL, progress image gone, normal text, padding 0 and
		// topPading restored, then the listener hears of completion.
		mRefreshProgressBar.setVisibility(View.GONE);
		mRefreshTextView.setText(R.string.normal);
		if(isShowHeaderView){
			hideHeaderView();
		}
		setPadding(0);
		topPading = initTopPading;
		if (mRefreshListener != null) {
			mRefreshListener.onRefreshComplete();
		}
	}

	/**
	 * 隐藏头部图片和文字
	 */
	public void hideHeaderView() {
		mRefreshImgview.setVisibility(View.GONE);
		mRefreshTextView.setVisibility(View.GONE);
		mRefreshProgressBar.setVisibility(View.GONE);
		// The container stays visible; only its three children are hidden.
		headerView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 隐藏尾部文字和动画图片
	 */
	public void hideFooterView(){
		mRefreshFooterTextView.setVisibility(View.GONE);
		mRefreshFooterProgressBar.setVisibility(View.GONE);
		// Clearing the background and hiding both children leaves an empty footer row in the list.
		footerView.setBackgroundResource(0);
		footerView.setVisibility(View.VISIBLE);
		mIsFooterViewHide = true;
	}
	
	/**
	 * adjust the fig position(显示头部图片)
	 */
	
	public void showHeaderView(){
		mRefreshImgview.setVisibility(View.VISIBLE);
		mRefreshTextView.setVisibility(View.VISIBLE);
		mRefreshProgressBar.setVisibility(View.GONE);
		headerView.setVisibility(View.VISIBLE);
	}
	/**
	 * adjust the fig position(显示加载更多的图片)
	 */
	public void showFooterView(){
		mRefreshFooterTextView.setVisibility(View.VISIBLE);
		// Only the text comes back; the progress image stays hidden until a load starts.
		footerView.setBackgroundResource(R.drawable.footer_bg_topbar);
		footerView.setVisibility(View.VISIBLE);
		mIsFooterViewHide = false;
	}
	
	
	/**
	 * 是否显示头部图片
	 * @param isShow
	 */
	public void isShowHeaderView(boolean isShow){
		isShowHeaderView = isShow;
	}
	
	private void measureView(View view) {
		// With no layout params yet, as for headerView here, the view is measured as match-parent
		// width and wrap-content height.
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Zero spec and padding give a width spec from the layout width alone; a positive fixed
		// height is measured exactly, anything else unbounded so the content's natural height
		// results.
		int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int height;
		if (p.height > 0) {
			height = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		view.measure(width, height);
	}

}
