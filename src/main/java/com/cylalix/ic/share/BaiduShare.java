/*
 * Shares one title, text, link and image to the SINAWEIBO, WEIXIN_FRIEND or WEIXIN_TIMELINE media
 * types through the Frontia social share API. getIntance creates a single instance lazily. That
 * instance initialises Frontia with the api_key meta value and registers client ids for the
 * SINAWEIBO and WEIXIN media types. Callers first fill the shared content object with one of the
 * setShareContent overloads and then call share with a type constant. Each share's result is shown
 * to the user as a short toast.
 */
package com.cylalix.ic.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.frontia.api.FrontiaSocialShareListener;
import com.cylalix.ic.util.StringUtil;
import com.cylalix.ic.util.Utils;

/**
 * 系统分享工具类
 */
public class BaiduShare {

	public static final String SHARE_LINK = "http://download.example/download";
	public static final String SHARE_TITLE = "乐享生活，智慧有我，乐Life，您的专属智慧社区助手！";
	public static final String SHARE_CONTENT = "乐享生活，智慧有我，乐Life，您的专属智慧社区助手！";
	
	/**
	 * The context passed to the first getIntance call; it is never reassigned and is used for
	 * resource lookups and toasts.
	 */
	private Context context;
	/**
	 * Type codes accepted by share; any other value makes share do nothing.
	 */
	public static final int SINAWEIBO = 0;
	public static final int WEIXIN_FRIEND = 1;
	public static final int WEIXIN_TIMELINE = 2;
	private static final String SINA_APP_KEY = "YOUR_SINA_APP_KEY";
	private static final String WEIXIN_APP_KEY = "YOUR_WEIXIN_APP_ID";
	/**
	 * The lazily created singleton; once it is set, later getIntance calls ignore their context
	 * argument.
	 */
	private static BaiduShare mBaiduShare;
	private FrontiaSocialShare mSocialShare;

	/**
	 * The one content object that every setShareContent overload writes into and share sends; it
	 * is never reset, so content carries over from one share to the next.
	 */
	private FrontiaSocialShareContent mImageContent = new FrontiaSocialShareContent();

	private BaiduShare(Context context) {
		this.context = context;
		// Frontia has to be initialised before getSocialShare is asked for the share object.
		Frontia.init(this.context, Utils.getMetaValue(context, "api_key"));
		mSocialShare = Frontia.getSocialShare();
		mSocialShare.setContext(context);
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.SINAWEIBO.toString(), SINA_APP_KEY);
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.WEIXIN.toString(), WEIXIN_APP_KEY);
	}

	/**
	 * 获取BaiduShare单例，不存在时创建
	 */
	public static BaiduShare getIntance(Context context) {
		// Double-checked creation: the outer test skips the lock once the instance exists, and the
		// inner test stops two threads that both passed the outer test from building two
		// instances.
		if (mBaiduShare == null) {
			synchronized (BaiduShare.class) {
				if (mBaiduShare == null) {
					mBaiduShare = new BaiduShare(context);
				}
			}
		}
		return mBaiduShare;
	}

	/**
	 * 设置分享的内容
	 * @param title 标题
	 * @param content 内容
	 * @param linkUrl 链接
	 * @param imagePath	远程图片的链接地址
	 */
	public void setShareContent(String title, String content, String linkUrl, String imagePath) {
		// Each field is set only when its argument is non-empty, so passing null or an empty
		// string leaves the value from an earlier call in place.
		if (!StringUtil.isEmpty(title)) {
			mImageContent.setTitle(title);
		}
		if (!StringUtil.isEmpty(content)) {
			mImageContent.setContent(content);
		}
		if (!StringUtil.isEmpty(linkUrl)) {
			mImageContent.setLinkUrl(linkUrl);
		}
		if (!StringUtil.isEmpty(imagePath)) {
			// imagePath is parsed into a Uri and stored as the image URI, while the other
			// overloads store decoded image data.
			mImageContent.setImageUri(Uri.parse(imagePath));
		}
	}

	/**
	 * 设置分享的内容
	 * @param title 标题
	 * @param content 内容
	 * @param linkUrl 链接
	 * @param bitmap	图片
	 */
	public void setShareContent(String title, String content, String linkUrl, Bitmap bitmap) {
		if (!StringUtil.isEmpty(title)) {
			mImageContent.setTitle(title);
		}
		if (!StringUtil.isEmpty(content)) {
			mImageContent.setContent(content);
		}
		if (!StringUtil.isEmpty(linkUrl)) {
			mImageContent.setLinkUrl(linkUrl);
		}
		// A null bitmap leaves any earlier image in place.
		if (bitmap != null) {
			mImageContent.setImageData(bitmap);
		}
	}

	/**
	 * 设置分享的内容
	 * @param title 标题
	 * @param content 内容
	 * @param linkUrl 链接
	 * @param resImageId 本地图片的资源ID
	 */
	public void setShareContent(String title, String content, String linkUrl, int resImageId) {
		if (!StringUtil.isEmpty(title)) {
			mImageContent.setTitle(title);
		}
		if (!StringUtil.isEmpty(content)) {
			mImageContent.setContent(content);
		}
		if (!StringUtil.isEmpty(linkUrl)) {
			mImageContent.setLinkUrl(linkUrl);
		}
		// Zero is treated as no image, since zero is never a valid resource id.
		if (resImageId != 0) {
			Drawable drawable = context.getResources().getDrawable(resImageId);
			if (drawable != null) {
				// The resource must resolve to a BitmapDrawable; any other drawable type makes
				// this cast throw ClassCastException.
				BitmapDrawable bd = (BitmapDrawable) drawable;
				Bitmap bitmap = bd.getBitmap();
				mImageContent.setImageData(bitmap);
			}
		}
	}

	/**
	 * Maps each type constant to its Frontia media type name and sends the current content with a
	 * new ShareListener; an unknown type is ignored without any message.
	 */
	public void share(int type){
		switch (type) {
			case SINAWEIBO:
				mSocialShare.share(mImageContent, FrontiaAuthorization.MediaType.SINAWEIBO.toString(),new ShareListener(), true);
				break;
			case WEIXIN_FRIEND:
				mSocialShare.share(mImageContent, FrontiaAuthorization.MediaType.WEIXIN_FRIEND.toString(),new ShareListener(), true);
				break;
			case WEIXIN_TIMELINE:
				mSocialShare.share(mImageContent, FrontiaAuthorization.MediaType.WEIXIN_TIMELINE.toString(),new ShareListener(), true);
				break;
			default:
				break;
		}
	}

	/**
	 * Reports the share result as a toast on the stored context plus a debug log entry; onFailure
	 * shows the same toast for every error code and logs only the code.
	 */
	private class ShareListener implements FrontiaSocialShareListener {

		@Override
		public void onSuccess() {
			Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
			Log.d("Test", "share success");
		}

		@Override
		public void onFailure(int errCode, String errMsg) {
			Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
			Log.d("Test", "share errCode " + errCode);
		}

		@Override
		public void onCancel() {
			Toast.makeText(context, "分享被取消", Toast.LENGTH_SHORT).show();
			Log.d("Test", "cancel ");
		}

	}

}
