/*
 * Shows a centered, wrap-content loading dialog whose image spins around its own center, and
 * tapping that image or the close image cancels it. The static helpers keep one instance in
 * mLoadingDialog: showLoadingDialog cancels any showing one before creating and showing a new one.
 * show is skipped when the owning activity is null or finishing.
 */
package com.cylalix.ic.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.cylalix.ic.R;

public class LoadingDialog extends Dialog implements View.OnClickListener {
	
	/**
	 * Holds the dialog from the last showLoadingDialog call, and is set back to null only when
	 * cancelLoadingDialog cancels a dialog that is showing.
	 */
	public static LoadingDialog mLoadingDialog = null;
	
	private Activity mActivity;
	private LayoutInflater	mLayoutInflater	= null;
	private View	mContentView	= null;
	
	public LoadingDialog(Activity activity) {
		this(activity, true, R.style.loadingDialogStyle);
		setCanceledOnTouchOutside(false);
		this.mActivity = activity;
	}

	/**
	 * Construct the dialog with the specified context and cancelable flag.
	 * 
	 * @param activity
	 * @param cancelable
	 * @param style
	 */
	public LoadingDialog(Activity activity, boolean cancelable, int style) {
		super(activity, style);

		setCancelable(cancelable);
		setCanceledOnTouchOutside(false);

		mActivity = activity;
		mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContentView = mLayoutInflater.inflate(R.layout.dialog_loading, null);
		setContentView(mContentView);
		
		ImageView loadingRefreshImageView = (ImageView) mContentView.findViewById(R.id.loadingRefreshImageView);
		loadingRefreshImageView.setOnClickListener(this);
		// 创建一个RotateAnimation对象
		RotateAnimation mRotateAnimation = new RotateAnimation(-1f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		// 设置动画时的属性
		mRotateAnimation.setDuration(750);
		mRotateAnimation.setInterpolator(activity ,android.R.anim.linear_interpolator); // 不停顿

		// At 750 ms per turn, Integer.MAX_VALUE repeats last about 1.6 billion seconds, roughly 51
		// years, so the spin runs for as long as the dialog is up.
		mRotateAnimation.setRepeatCount(Integer.MAX_VALUE); // 不断重复

		mRotateAnimation.setRepeatMode(-1);
		// 在ImageView上设置动画
		loadingRefreshImageView.startAnimation(mRotateAnimation);
		
		ImageView loadingCloseImageView = (ImageView) mContentView.findViewById(R.id.loadingCloseImageView);
		loadingCloseImageView.setOnClickListener(this);

		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();

		wl.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;

		wl.gravity = Gravity.CENTER;
		window.setAttributes(wl);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.loadingRefreshImageView:
			this.cancel();
			break;
		case R.id.loadingCloseImageView:
			this.cancel();
			break;
		}	
	}
	
	@Override
	public void show() {
		// Showing a dialog on a finishing activity's window throws a BadTokenException, so the
		// call is dropped in that case.
		if (null != mActivity) {
			if (!(null != mActivity && mActivity.isFinishing())) {
				super.show();
			}
		}
	}
	
	public static boolean isDialogShowing(){
		if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
			return true;
		} else {
			return false;
		}
	}
	
	public static void showLoadingDialog(Context context){
		cancelLoadingDialog();
		// The context must be an Activity, or this cast throws ClassCastException.
		mLoadingDialog = new LoadingDialog((Activity)context);
		mLoadingDialog.show();
	}

	public static void cancelLoadingDialog() {
		if (null != mLoadingDialog && mLoadingDialog.isShowing()) {
			try {
				// If cancel throws, the exception is dropped and mLoadingDialog keeps the old
				// dialog.
				mLoadingDialog.cancel();
				mLoadingDialog = null;
			} catch (Exception e) {

			}
		}
	}

}
