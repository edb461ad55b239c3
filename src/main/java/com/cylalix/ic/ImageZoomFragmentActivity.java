/*
 * Shows a list of images in a ViewPager, one ImageZoomFragment per entry, with a title giving the
 * one-based position and the total. Each fragment takes a pair of URLs and shows a cached large
 * image if there is one. Otherwise it shows a cached small image while a background thread
 * downloads the large one and reports progress through the fragment's Handler. Touches drag and
 * pinch-zoom the image through a Matrix, clamp the scale and re-center it against the screen size.
 * A tap toggles the activity's title bar through getVgTitle.
 */
package com.cylalix.ic;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cylalix.ic.adapter.ImageZoomPageAdapter;
import com.cylalix.ic.util.ImageCache;
import com.cylalix.ic.util.StringUtil;
import com.cylalix.ic.util.SyncImageLoader;
import com.cylalix.ic.util.SyncImageLoader.OnImageDownLoadListener;

import java.util.ArrayList;

public class ImageZoomFragmentActivity extends FragmentActivity {
	private ViewGroup btn_back;
	public static final String TAG = "AffairDetailViewImagesActivity";

	private TextView tv_head;
	// 浏览的起始张数
	private int index;
	private ViewPager vp;
	public static final String KEY_URL_ARRAY = "url_array";
	public static final String KEY_INDEX = "index";
	public static final String KEY_FROM = "from";
	public static final String KEY_FAVORITE = "favorite";

	public static final int FROM_TYPE_CHAT_UI = 0;
	public static final int FROM_TYPE_USERINFO_UI = 1;
	public static final int FROM_TYPE_FAVORITE = 2;

	private ViewGroup vg_title;

	/**
	 * Static and replaced on every onCreate, so download threads from all fragments use whichever
	 * loader the latest activity instance created.
	 */
	private static SyncImageLoader mSyncImageLoader;
	/**
	 * Each entry is a URL pair: element 0 is the large image and element 1 the small one, as read
	 * by ImageZoomFragment.newInstance.
	 */
	private ArrayList<String[]> url_array;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_imagezoom);

		vg_title = (ViewGroup) findViewById(R.id.head_title);
		tv_head = (TextView) findViewById(R.id.title_text);
		mSyncImageLoader = new SyncImageLoader();
		index = getIntent().getIntExtra(KEY_INDEX, 0);
		// The list arrives under the extra key "al"; both the adapter and the title read its size,
		// so the intent has to carry it.
		url_array = (ArrayList<String[]>) getIntent().getSerializableExtra(
				"al");
		vp = (ViewPager) findViewById(R.id.activity_imagezoom_viewpager);
		vp.setAdapter(new ImageZoomPageAdapter(getSupportFragmentManager(),
				url_array));
		// KEY_INDEX is zero-based and the title adds one, so index 2 with five URLs reads as
		// picture 3 of 5.
		vp.setCurrentItem(index);

		tv_head.setText("第" + (index + 1) + "张，共" + url_array.size() + "张");
		btn_back = (ViewGroup) findViewById(R.id.btn_headLeft);

		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Toggles between VISIBLE and INVISIBLE, which keeps the title's space; the fragment's tap
		// handler uses GONE instead.
		vp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (vg_title != null) {
					Log.d(TAG, "onClick(View v)");
					if (vg_title.getVisibility() != View.VISIBLE) {
						vg_title.setVisibility(View.VISIBLE);
					} else
						vg_title.setVisibility(View.INVISIBLE);
				}
			}
		});

		vp.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				tv_head.setText("第" + (position + 1) + "张，共" + url_array.size() + "张");
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	protected void onDestroy() {
		vg_title = null;
		tv_head = null;
		super.onDestroy();
	}

	public View getVgTitle() {
		return vg_title;
	}

	public static class ImageZoomFragment extends Fragment implements
			OnTouchListener, OnClickListener {

		private String big_imageUrl;
		private String small_imageUrl;
		private ImageView imgView;
		private Bitmap bitmap;

		private Matrix matrix = new Matrix();
		private Matrix savedMatrix = new Matrix();

		private DisplayMetrics dm;

		private Bitmap zoomedBMP;

		private ProgressBar progressBar;
		private ViewGroup vg_progressBar;

		private TextView tv_progress;

		private ViewGroup mainView;

		private static final int DOWN_LOAD_ERROR = 101;
		private static final int UPDATE_DOWNLOAD_PROCESS = 102;
		private static final int DOWN_LOAD_FINISH = 103;
		private static final int CENTER_VIEW = 104;

		static final int NONE = 0;
		// 拖动
		static final int DRAG = 1;
		// 缩放
		static final int ZOOM = 2;

		/**
		 * Becomes true once the current gesture moves more than 10 px or starts a zoom; onTouch
		 * returns it.
		 */
		boolean isdrag_flag;

		/**
		 * Expects at least two elements: index 0 becomes the large URL and index 1 the small one.
		 */
		public static ImageZoomFragment newInstance(String[] urlArray) {
			ImageZoomFragment izf = new ImageZoomFragment();
			izf.big_imageUrl = urlArray[0];
			izf.small_imageUrl = urlArray[1];
			return izf;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// initView fills this with the screen's metrics; center measures against these pixels,
			// not the ImageView's size.
			dm = new DisplayMetrics();
			initView();
			initData();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			mainView = (ViewGroup) inflater.inflate(R.layout.fragment_image_zoom, container, false);
			imgView = (ImageView) mainView.findViewById(R.id.fragment_image_zoom_iv);
			progressBar = (ProgressBar) mainView.findViewById(R.id.fragment_image_zoom_progressbar);
			tv_progress = (TextView) mainView.findViewById(R.id.fragment_image_zoom_tv_progressbar);
			vg_progressBar = (ViewGroup) mainView.findViewById(R.id.fragment_image_zoom_ll_progressbar);
			progressBar.setMax(100);
			// Lookup order: first the large image from the cache. Only if that misses and the
			// large URL passes isHttpAddes does it try the cached small image as a placeholder and
			// start a download. If neither applies, no image or listeners are set.
			bitmap = ImageCache.getCacheBitmap(getActivity(), big_imageUrl);
			if (bitmap != null) {
				// The image and the touch listeners are set 100 ms later on the handler, after
				// mainView has been returned.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						imgView.setImageBitmap(bitmap);
						imgView.setScaleType(ScaleType.FIT_CENTER);
						imgView.setOnTouchListener(ImageZoomFragment.this);
						imgView.setOnClickListener(ImageZoomFragment.this);
					}
				}, 100);
			} else {
				if (StringUtil.isHttpAddes(big_imageUrl)) {
					bitmap = ImageCache.getCacheBitmap(getActivity(),
							small_imageUrl);
					if (bitmap != null) {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								imgView.setImageBitmap(bitmap);
								imgView.setScaleType(ScaleType.FIT_CENTER);
								imgView.setOnTouchListener(ImageZoomFragment.this);
								imgView.setOnClickListener(ImageZoomFragment.this);
							}
						}, 100);
					}
					vg_progressBar.setVisibility(View.VISIBLE);
					// The thread reports progress and errors through handler messages, because
					// views must be changed on the UI thread.
					new Thread(downLoadBitmap).start();
				}
			}
			return mainView;
		}

		private void initData() {
		}

		private void initView() {
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
		}

		/**
		 * Gesture state: DRAG after the first finger goes down, ZOOM after a second finger lands
		 * far enough away, NONE after a second finger lifts.
		 */
		int mode = NONE;
		private PointF start = new PointF();
		private PointF mid = new PointF();
		/**
		 * Finger spacing at the start of a pinch. Each move scales by newDist / oldDist, so
		 * spreading from 200 px to 300 px gives 1.5 times the saved matrix.
		 */
		float oldDist = 1f;
		private float scaleWidth = 1f;
		private float scaleHeight = 1f;
		/**
		 * CheckView recomputes this as the smaller of the view-to-bitmap width and height ratios.
		 */
		float minScaleR = 1f;
		float MAX_SCALE = 5f;

		// 只有在拖动或缩放时才消费事件，单击仍可传递给点击监听器
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ImageView imgView = (ImageView) v;
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:// 单点触控
				isdrag_flag = false;
				// Each gesture works from a snapshot: every move rebuilds matrix from savedMatrix
				// plus the total offset, so steps do not pile up.
				savedMatrix.set(matrix);// 保存图片当前移动位置
				start.set(event.getX(), event.getY());
				mode = DRAG;
				Log.d(TAG, "mode=DRAG");
				break;

			case MotionEvent.ACTION_POINTER_DOWN:// 两点触屏
				// Switches the ImageView to matrix mode; until then it lays out by FIT_CENTER and
				// the image matrix set below has no effect.
				imgView.setScaleType(ScaleType.MATRIX);
				oldDist = spacing(event);
				// With fingers closer than 10 px the ratio is unreliable, so the mode stays as it
				// was.
				if (oldDist > 10f) {
					savedMatrix.set(matrix);
					midPoint(mid, event);
					mode = ZOOM;
					isdrag_flag = true;
					Log.d(TAG, "mode=ZOOM");
				}
				break;

			case MotionEvent.ACTION_MOVE:// 当前动作处理
				Log.d(TAG, "412 MotionEvent.ACTION_MOVE");
				if (mode == DRAG) {// 拖动操作
					matrix.set(savedMatrix);
					if (Math.abs(event.getX() - start.x) > 10
							|| Math.abs(event.getY() - start.y) > 10) {
						isdrag_flag = true;
					}
					// The translation is the whole offset since ACTION_DOWN, applied to the saved
					// snapshot.
					matrix.postTranslate(event.getX() - start.x, event.getY()
							- start.y);
				} else if (mode == ZOOM) { // 缩放操作
					float newDist = spacing(event);
					if (newDist > 10f) {
						matrix.set(savedMatrix);
						float scale = (newDist / oldDist);
						isdrag_flag = true;
						matrix.postScale(scale, scale, mid.x, mid.y);// 缩放
					}
				}

				break;

			case MotionEvent.ACTION_POINTER_UP: // 第二个点松开
				// After a finger lifts, mode is NONE, so the remaining finger does not drag until
				// the next ACTION_DOWN.
				mode = NONE;
				Log.d(TAG, "mode=NONE");
				break;
			}
			imgView.setImageMatrix(matrix);
			CheckView();
			return isdrag_flag;
		}

		private void CheckView() {
			Log.d(TAG, "441 CheckView()");
			float[] p = new float[9];
			matrix.getValues(p);
			if (bitmap != null) {
				// Example: a 1080x1920 view and a 540x1200 bitmap give ratios 2.0 and 1.6, so
				// minScaleR is 1.6, the largest scale at which the whole bitmap still fits.
				float minScaleR1 = (float) ((imgView.getWidth() + 0.0) / bitmap.getWidth());
				float minScaleR2 = (float) ((imgView.getHeight() + 0.0) / bitmap.getHeight());
				minScaleR = minScaleR1 < minScaleR2 ? minScaleR1 : minScaleR2;
				Log.d(TAG, dm.toString());
				Log.d(TAG, "dm.heightPixels" + dm.heightPixels + "dm.widthPixels"
						+ dm.widthPixels);
				Log.d(TAG, "imgView.getWidth()" + imgView.getWidth()
						+ "imgView.getHeight()" + imgView.getHeight());
				Log.d(TAG, "bitmap.getWidth()" + bitmap.getWidth()
						+ "bitmap.getHeight()" + bitmap.getHeight());
			}

			int dw = imgView.getDrawable().getBounds().width();
			int dh = imgView.getDrawable().getBounds().height();
			Log.d(TAG, "drawable_X = " + dw + ", drawable_Y = " + dh);

			// Clamping happens only during a pinch. Below the minimum the matrix is reset to a
			// pure scale with no translation, and center then places it; above MAX_SCALE it goes
			// back to the matrix saved when the gesture began.
			if (mode == ZOOM) {// 最小缩放比例
				if (p[0] < minScaleR) {
					Log.d(TAG, "457 CheckView()");
					matrix.setScale(minScaleR, minScaleR);
				}
				if (p[0] > MAX_SCALE) {
					Log.d(TAG, "461 CheckView()");
					matrix.set(savedMatrix);
				}
			}
			center();
		}

		private void center() {
			center(true, true);
		}

		protected void center(boolean horizontal, boolean vertical) {

			Matrix m = new Matrix();
			// Works on a copy so the measurements come from the matrix as the user left it; only
			// the final translation is applied to matrix.
			m.set(matrix);// 保存用户手动操作的缩放比例和移动情况，为后续的调整提供依据，这是调整的关键
			if (bitmap != null) {
				RectF rect = new RectF(0, 0, bitmap.getWidth(),
						bitmap.getHeight());
				Log.d(TAG, "496bitmap.getWidth()" + bitmap.getWidth()
						+ "bitmap.getHeight()" + bitmap.getHeight());
				// Maps the bitmap's bounds through the matrix to find where the image lies on
				// screen.
				m.mapRect(rect);

				float height = rect.height();
				float width = rect.width();

				float deltaX = 0, deltaY = 0;

				if (vertical) {
					// 图片小于屏幕大小，则居中显示。大于屏幕，上方留空则往上移，下方留空则往下移
					int screenHeight = dm.heightPixels;
					Log.d(TAG, "493");
					// If the image is shorter than the screen it is centered: height 1000 with top
					// 100 on a 1920 px screen gives (1920 - 1000) / 2 - 100 = 360. If it is
					// taller, a gap above is closed by moving up by rect.top, and a gap below by
					// moving down to the bottom edge.
					if (height < screenHeight) {
						Log.d(TAG, "495");
						deltaY = (screenHeight - height) / 2 - rect.top;
					} else if (rect.top > 0) {
						deltaY = -rect.top;
					} else if (rect.bottom < screenHeight) {
						Log.d(TAG, "495" + imgView.getHeight());
						deltaY = screenHeight - rect.bottom;
					}
				}

				if (horizontal) {
					int screenWidth = dm.widthPixels;
					// The same rules apply across the width.
					if (width < screenWidth) {
						deltaX = (screenWidth - width) / 2 - rect.left;
					} else if (rect.left > 0) {
						deltaX = -rect.left;
					} else if (rect.right < screenWidth) {
						deltaX = screenWidth - rect.right;
					}
				}
				Log.d(TAG, "528deltaX=" + deltaX + "deltaY" + deltaY);
				matrix.postTranslate(deltaX, deltaY);
			}
		}

		// 触碰两点间距离
		@SuppressLint("NewApi")
		private float spacing(MotionEvent event) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			// Euclidean distance between the first two pointers; called only while at least two
			// pointers are down.
			return FloatMath.sqrt(x * x + y * y);
		}

		// 取手势中心点
		@SuppressLint("NewApi")
		private void midPoint(PointF point, MotionEvent event) {
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			// Midpoint of the two pointers, used as the pivot of the pinch scale.
			point.set(x / 2, y / 2);
		}

		private void small() {

			int bmpWidth = bitmap.getWidth();
			int bmpHeight = bitmap.getHeight();

			scaleWidth *= 0.8;
			scaleHeight *= 0.8;

			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			zoomedBMP = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth,
					bmpHeight, matrix, true);

			imgView.setImageBitmap(zoomedBMP);
		}

		private void enlarge() {
			try {
				int bmpWidth = bitmap.getWidth();
				int bmpHeight = bitmap.getHeight();

				scaleWidth *= 1.25;
				scaleHeight *= 1.25;

				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				zoomedBMP = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth,
						bmpHeight, matrix, true);

				imgView.setImageBitmap(zoomedBMP);
			} catch (Exception e) {
			}
		}

		@Override
		public void onClick(View v) {
			Log.d(TAG, "530 on Click");
			// Casts to the hosting activity to reach its title bar, so this fragment works only
			// inside ImageZoomFragmentActivity.
			ImageZoomFragmentActivity izf = (ImageZoomFragmentActivity) getActivity();
			Log.d(TAG, "532 on Click");
			View view_title = izf.getVgTitle();
			if (view_title.getVisibility() != View.VISIBLE) {
				view_title.setVisibility(View.VISIBLE);
			} else {
				view_title.setVisibility(View.GONE);
			}
		}

		private Runnable downLoadBitmap = new Runnable() {

			@Override
			public void run() {
				// Blocks this background thread until the download ends; the progress callback
				// posts each percentage to the handler.
				Bitmap bitmap = mSyncImageLoader.loadImageFromUrl(
						getActivity(), big_imageUrl,
						new OnImageDownLoadListener() {

							@Override
							public void onDownLoading(int percentage) {
								Message msg = new Message();
								msg.what = UPDATE_DOWNLOAD_PROCESS;
								msg.obj = percentage;
								handler.sendMessage(msg);
							}

							@Override
							public void onDownLoadSuccessed() {
							}

							@Override
							public void onDownLoadSuccessedOnMainThread(
									int percentage) {
							}

							@Override
							public void onDownLoadFailed(int code) {
								handler.sendEmptyMessage(DOWN_LOAD_ERROR);

							}

							@Override
							public void onDownLoadFailedOnMainThread() {

							}
						});
				// A failed download returns null here, which leaves the thumbnail in place. The finish
				// message goes only once the decoded image is in the field that it shows.
				if (bitmap != null) {
					ImageZoomFragment.this.bitmap = bitmap;
					handler.sendEmptyMessage(DOWN_LOAD_FINISH);
				}
			}
		};

		/**
		 * Created without a Looper argument, so it delivers on the thread that constructs the
		 * fragment; all view updates from the download go through it.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DOWN_LOAD_ERROR:
					// On error, the progress goes and gestures and taps are disabled on whatever
					// image is currently shown.
					vg_progressBar.setVisibility(View.INVISIBLE);
					imgView.setOnTouchListener(null);
					imgView.setOnClickListener(null);
					break;
				case UPDATE_DOWNLOAD_PROCESS:
					// onDownLoading boxed the percentage as an Integer.
					int process = (Integer) msg.obj;
					progressBar.setProgress(process);
					tv_progress.setText(process + "%");
					break;

				case DOWN_LOAD_FINISH:
					vg_progressBar.setVisibility(View.INVISIBLE);
					// Shows the downloaded bitmap, stored in the field before this message was
					// sent, with the same 100 ms delay and listeners as the cached path.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {

							imgView.setImageBitmap(bitmap);
							imgView.setScaleType(ScaleType.FIT_CENTER);
							imgView.setOnTouchListener(ImageZoomFragment.this);
							imgView.setOnClickListener(ImageZoomFragment.this);
						}
					}, 100);
					break;
				case CENTER_VIEW:
				}
				super.handleMessage(msg);
			}
		};
	}

}
