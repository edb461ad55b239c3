/*
 * Builds a five-page swipeable introduction. init creates four full-screen images and a fifth page
 * that holds an image with a centered button, then bindView hands the list to a GuidePageAdapter
 * on the ViewPager. Each page change moves the highlighted dot in the guide_index row, with
 * curIndexPosition tracking the current dot. Tapping the button opens MainActivity and closes this
 * screen.
 */
package com.cylalix.ic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cylalix.ic.adapter.GuidePageAdapter;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements
		OnPageChangeListener, OnClickListener {

	private ViewPager viewPager;
	/**
	 * Page views in display order; the adapter receives this list, so its indexes match ViewPager
	 * positions and the dot children of ll_index.
	 */
	private List<View> views = new ArrayList<View>();
	private LinearLayout ll_index;

	private Button button;

	/**
	 * Position of the dot now highlighted; starts at 0 because the pager opens on the first page.
	 */
	private int curIndexPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title request must come before setContentView, since the window rejects feature
		// requests once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);
		init();
	}

	private void init() {
		// One LayoutParams object is shared by every full-page view and by the fifth page's
		// container, so each fills the pager.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		ImageView imageView1 = new ImageView(this);
		imageView1.setImageResource(R.drawable.guide_page_1);
		imageView1.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView1.setLayoutParams(lp);
		ImageView imageView2 = new ImageView(this);
		imageView2.setImageResource(R.drawable.guide_page_2);
		imageView2.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView2.setLayoutParams(lp);
		ImageView imageView3 = new ImageView(this);
		imageView3.setImageResource(R.drawable.guide_page_3);
		imageView3.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView3.setLayoutParams(lp);
		ImageView imageView4 = new ImageView(this);
		imageView4.setImageResource(R.drawable.guide_page_4);
		imageView4.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView4.setLayoutParams(lp);
		RelativeLayout rl = new RelativeLayout(this);
		rl.setLayoutParams(lp);
		ImageView imageView5 = new ImageView(this);
		imageView5.setImageResource(R.drawable.guide_page_5);
		imageView5.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView5.setLayoutParams(lp);
		this.button = new Button(this);
		// onClick recognises the button by this fixed id.
		button.setId(99999);
		// 创建布局参数
		RelativeLayout.LayoutParams rl_lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// 设置按钮的位置
		rl_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rl_lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// Converts 55 dp to pixels for this screen; at a density of 3.0 that is 165 px above the
		// bottom edge.
		int bottomMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 55, getResources()
						.getDisplayMetrics());
		rl_lp.bottomMargin = bottomMargin;
		button.setLayoutParams(rl_lp);
		button.setText("立即体验");
		button.setTextSize(17.0f);
		button.setTextColor(getResources().getColor(R.color.white));
		button.setBackgroundResource(R.drawable.btn_bg);
		// Padding is in raw pixels, unlike the dp-based margin above.
		button.setPadding(50, 0, 50, 0);
		button.setOnClickListener(this);
		rl.addView(imageView5);
		rl.addView(button);
		views.add(imageView1);
		views.add(imageView2);
		views.add(imageView3);
		views.add(imageView4);
		views.add(rl);
		// Runs only after views holds all five pages, because the adapter is built from the list
		// at that point.
		bindView();
	}

	private void bindView() {
		viewPager = (ViewPager) findViewById(R.id.activity_guide_viewpager);
		ll_index = (LinearLayout) findViewById(R.id.guide_index);
		viewPager.setAdapter(new GuidePageAdapter(views));
		viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		((ImageView) ll_index.getChildAt(position))
				.setImageResource(R.drawable.guide_page_index_selecte);
		((ImageView) ll_index.getChildAt(curIndexPosition))
				.setImageResource(R.drawable.guide_page_index_normal);
		curIndexPosition = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == button.getId()) {
			startMainActivity();
		}
	}

	private void startMainActivity() {
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		// Finishing removes the guide from the back stack, so Back in MainActivity does not return
		// here.
		this.finish();
	}

}
