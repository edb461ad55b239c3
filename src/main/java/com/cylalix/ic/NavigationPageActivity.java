/*
 * Shows a splash image taken from the stored navigation page settings, with a per-second
 * countdown, then opens MainActivity and finishes. One Runnable on a main-thread Handler updates
 * the label and reposts itself each second until the count reaches zero. The skip button and
 * onDestroy remove pending posts, so MainActivity is opened once at most.
 */
package com.cylalix.ic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylalix.ic.config.Config;
import com.cylalix.ic.entity.NavigationPageEntity;
import com.cylalix.ic.util.ImageCache;
import com.cylalix.ic.util.PreferencesManager;

public class NavigationPageActivity extends BaseActivity {
	
	private ImageView iv;
	private TextView tv_time;
	private TextView btn_skip;
	
	private Handler handler = new Handler();
	/**
	 * Default only; bindView replaces it with the stored seconds before the first run, because
	 * init binds views before posting.
	 */
	private int totalSeconds = 3;
	private long delayMillis = 1000;
	
	private NavigationPageEntity mNavigationPageEntity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigation_page);
		
		init();
	}
	
	private void init() {
		bindView();
		setListener();
		
		handler.post(runnable);
	}
	
	private void bindView() {
		iv = (ImageView) findViewById(R.id.activity_navigation_page_iv);
		tv_time = (TextView) findViewById(R.id.activity_navigation_page_tv_time);
		btn_skip = (TextView) findViewById(R.id.activity_navigation_page_btn_skip);
		
		mNavigationPageEntity = PreferencesManager.getInstance(this).getNavigationPageInfo();
		String imgUrl = mNavigationPageEntity.getImageUrl();
		if(imgUrl != null) {
			// Joins host and path with one slash: "img/a.png" and "/img/a.png" both become host +
			// "/img/a.png"; a null path is passed to the cache unchanged.
			if( imgUrl.startsWith("/") ) {
				imgUrl = Config.getUrlHost() + imgUrl;
			} else {
				imgUrl = Config.getUrlHost() + "/" + imgUrl;
			}
		}
		Bitmap bp = ImageCache.getCacheBitmap(imgUrl, this);
		
		// With no cached bitmap for that address, the logo is shown instead.
		if (bp != null) {
			iv.setImageBitmap(bp);
		} else {
			iv.setImageResource(R.drawable.logo);
		}
		
		totalSeconds = mNavigationPageEntity.getSeconds();
	}
	
	private void setListener() {
		btn_skip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removing the pending run first stops the countdown from opening MainActivity a
				// second time.
				handler.removeCallbacks(runnable);
				
				startMainActivity();
			}
		});
	}
	
	/**
	 * Leaving by Back ends the countdown, so it opens nothing after the page is gone.
	 */
	@Override
	protected void onDestroy() {
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	private void startMainActivity() {
		Intent intent = new Intent(NavigationPageActivity.this, MainActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		
		finish();
	}
	
	Runnable runnable = new Runnable() {

			@Override
			public void run() {
				tv_time.setText(totalSeconds + "秒");

				// 如果还在倒数计时
				if (totalSeconds > 0) {

					// Reposting comes before the decrement; with 3 seconds the label reads 3, 2,
					// 1, 0 about one second apart, and the run showing 0 opens MainActivity.
					handler.postDelayed(runnable, delayMillis);
					totalSeconds--;
				} else { 
				// 如果计时结束

					startMainActivity();
				}
			}
	};

}
