/*
 * Builds and shows a full-screen share menu in a PopupWindow anchored to the bottom of the screen.
 * The first three buttons load the same text, link and launcher icon into the BaiduShare instance,
 * then call share with index 0, 1 or 2. Each button and any touch the buttons do not consume
 * dismiss the popup.
 */
package com.cylalix.ic.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.cylalix.ic.R;
import com.cylalix.ic.share.BaiduShare;

public class CustomDialog {
		
	public static void shareDialog(final Context context){
		LayoutInflater mLayoutInflater = LayoutInflater.from(context) ;
		View view = mLayoutInflater.inflate(R.layout.view_addshare, null );
		// 设置PopuWindow的View
		final PopupWindow sharePopupWindow = new PopupWindow(view,LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// 设置PopupWindow的背景
		sharePopupWindow.setBackgroundDrawable(new BitmapDrawable());  
		// 设置PopupWindow是否能响应外部点击事件
		sharePopupWindow.setOutsideTouchable(true);
		// 显示PopupWindow
		sharePopupWindow.update();
		// Showing before the listeners are wired still works, since they are attached later in
		// this same call, before any touch can be dispatched.
		sharePopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		
		Button btn1 = (Button) view.findViewById(R.id.view_addshare_btn1);
		Button btn2 = (Button) view.findViewById(R.id.view_addshare_btn2);
		Button btn3 = (Button) view.findViewById(R.id.view_addshare_btn3);
		Button btn4 = (Button) view.findViewById(R.id.btn_cancel);
		btn1.setText("新浪微博分享");
		btn2.setText("分享到微信好友");
		btn3.setText("分享到微信朋友圈");
		btn4.setText("取消");
		
		// Runs only for touches that no child button consumes, so a tap anywhere outside the
		// buttons closes the menu; returning false leaves the event unconsumed.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//当点击非当前对话框时将弹出框关闭
				sharePopupWindow.dismiss();
				return false;
			}
		});	    
		
		btn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The content is reset before every share, so the three handlers differ only in
				// the index they pass to share.
				BaiduShare.getIntance(context).setShareContent("乐享生活，智慧有我，乐Life，您的专属智慧社区助手！","乐享生活，智慧有我，乐Life，您的专属智慧社区助手！","http://app.example/download", R.drawable.ic_launcher);
				BaiduShare.getIntance(context).share(0);
				sharePopupWindow.dismiss();
			}
		});
		
		btn2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BaiduShare.getIntance(context).setShareContent("乐享生活，智慧有我，乐Life，您的专属智慧社区助手！","乐享生活，智慧有我，乐Life，您的专属智慧社区助手！","http://app.example/download", R.drawable.ic_launcher);
				BaiduShare.getIntance(context).share(1);
				sharePopupWindow.dismiss();
			}
		});
		
		btn3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BaiduShare.getIntance(context).setShareContent("乐享生活，智慧有我，乐Life，您的专属智慧社区助手！","乐享生活，智慧有我，乐Life，您的专属智慧社区助手！","http://app.example/download", R.drawable.ic_launcher);
				BaiduShare.getIntance(context).share(2);
				sharePopupWindow.dismiss();
			}
		});
		
		btn4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//隐藏对话框
				sharePopupWindow.dismiss();
			}
		});
		
	}

}
