/*
 * Hosts a WebView that shows server pages, adds the device id and sign-in token to relative URLs,
 * and turns navigations inside the page into app actions sent to a Handler. initView wires the
 * header buttons, pull-to-refresh, the WebViewClient and title updates, so it must run before
 * setUrl, which styles those buttons. setUrl sets witchPage, and witchPage decides how the right
 * header button and the show_menu command behave. The inner CommandHandleWebViewClient serves
 * static files from a disk cache, reads the "ihjics" and "/go?" command URLs, and injects a bridge
 * script after each page. Replies to the page go back through invokeJavascript as javascript:
 * URLs.
 */
package com.cylalix.ic.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.cylalix.ic.ChatActivity;
import com.cylalix.ic.ImageZoomFragmentActivity;
import com.cylalix.ic.MessageListActivity;
import com.cylalix.ic.R;
import com.cylalix.ic.adapter.MenuAdapter;
import com.cylalix.ic.app.LocationSupportApplication;
import com.cylalix.ic.config.Config;
import com.cylalix.ic.config.IMStaticAttribute;
import com.cylalix.ic.db.WebCacheBLL;
import com.cylalix.ic.dialog.CustomDialog;
import com.cylalix.ic.dialog.LoadingDialog;
import com.cylalix.ic.dialog.SearchDialog;
import com.cylalix.ic.entity.MenuInfo;
import com.cylalix.ic.entity.MenusInfo;
import com.cylalix.ic.entity.WebCacheInfo;
import com.cylalix.ic.location.LocationListener;
import com.cylalix.ic.util.FileUtil;
import com.cylalix.ic.util.ImageCache;
import com.cylalix.ic.util.LogUtil;
import com.cylalix.ic.util.ParseJsonUtil;
import com.cylalix.ic.util.StringUtil;
import com.cylalix.ic.util.SystemUtil;
import com.cylalix.ic.view.RefreshableView.PullToRefreshListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class WebPage extends IPage {
	/**
	 * Raw address given to setUrl; it can be relative, and load passes it through getCombinedUrl
	 * before use.
	 */
	public String url;
	protected WebView webView;
	protected TextView titleView;
	protected RelativeLayout backBtn;
	protected ImageView imvbackBtn;
	protected TextView tvbackBtn;
	/**
	 * javascript: URL that the right header button runs when witchPage is 2; setCustomButton fills
	 * it, and while it is empty the button does nothing.
	 */
	protected String method = "";
	/**
	 * Set by onPageFinished so that viewDidLoad loads the page only the first time.
	 */
	protected boolean isLoaded;
	protected boolean needReload; // flag to determine need reload or not
	protected boolean isRedirect;
	protected ImageView btnClose;
	protected Spinner spinner_left;
	protected Spinner spinner_right;
	protected LinearLayout ll_spinner;
	protected LinearLayout ll_btnr;
	protected LinearLayout ll_keepout;
	protected RelativeLayout rlbtn;
	protected ImageView imvBtn;
	protected ImageView titleImgv;
	protected String title;
	protected Button btn_title_left;
	protected Button btn_title_right;
	RefreshableView refreshableView;
	/**
	 * Name of the page function registered by the show_menu command; the search dialog and both
	 * spinners call it, and while it is empty their choices are ignored.
	 */
	private String searchCallBackMethod = "";
	/**
	 * checkedId and resid come from setLeftBtn and decide what the back button does when clicked.
	 */
	private int checkedId = 0;
	private int resid = 0;
	/**
	 * Last title reported by the page; it becomes the chat title for "/msg/" links, and while it
	 * is empty those links are swallowed.
	 */
	private String webTitle = "";
	/**
	 * First entry of show_menu's third list, kept for each mode; the right header button opens its
	 * key as a sub page.
	 */
	private MenuInfo dynamic_menuinfo;
	private MenuInfo shop_menuinfo;
	private WebCacheBLL mWebCacheBLL;
	/**
	 * Set only by setUrl, by exact comparison with the dynamic and location URLs.
	 */
	private int witchPage = 2;// 0 为动态,1为门店,2为其他

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param handler
	 * @param intent
	 */
	public WebPage(Context context, Handler handler, Intent intent) {
		super(context, handler, intent);
	}

	/* Initialize view */
	@Override
	protected void initView() {
		// Created before the WebViewClient because its resource interception reads and writes this
		// cache table.
		mWebCacheBLL = new WebCacheBLL(this.context);
		view = LayoutInflater.from(context).inflate(R.layout.view_webpage,
				null);
		webView = (WebView) view.findViewById(R.id.webpage_webview);
		spinner_left = (Spinner) view.findViewById(R.id.spinner_left);
		spinner_right = (Spinner) view.findViewById(R.id.spinner_right);
		ll_spinner = (LinearLayout) view.findViewById(R.id.ll_spinner);
		// The spinner row, the tab buttons and the cover layer stay hidden until setUrl selects
		// the dynamic or location mode.
		ll_spinner.setVisibility(View.GONE);
		ll_btnr = (LinearLayout) view.findViewById(R.id.webpage_btn__title);
		btn_title_left = (Button) view.findViewById(R.id.webpage_btn_left_title);
		btn_title_right = (Button) view.findViewById(R.id.webpage_btn_right_title);
		ll_btnr.setVisibility(View.GONE);
		ll_keepout = (LinearLayout) view.findViewById(R.id.ll_keepout);
		ll_keepout.setVisibility(View.GONE);


		/**
		 * 设置左上角的动态标签
		 */
		btn_title_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds exactly the string that setUrl compares against, so this click switches
				// witchPage to 0; any change to this format must also be made in setUrl.
				SharedPreferences token = context.getSharedPreferences(Config.TOKEN_FILE, Context.MODE_PRIVATE);
				String token_value = token.getString("token", "");
				setUrl(Config.getUrlHost()+"/dynamic?deviceid="+SystemUtil.getDeviceId(context)+"&sign_token=" + token_value);
	            load();
			}
		});
		
		/**
		 * 设置右上角的门店标签
		 */
		btn_title_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same as the left tab, but it builds the location URL, which sets witchPage to 1.
				SharedPreferences token = context.getSharedPreferences(Config.TOKEN_FILE, Context.MODE_PRIVATE);
				
				String token_value = token.getString("token", "");
				setUrl(Config.getUrlHost()+"/location?deviceid="+SystemUtil.getDeviceId(context)+"&sign_token=" + token_value);
	            load();
			}
		});

		/**
		 * 判断交谈界面是否可以刷新
		 */
		String isRefresh = "1";
		if (intent != null) {
			// A missing "Refresh" extra means "1"; any other value turns pull-to-refresh off.
			isRefresh = StringUtil.null2default(intent.getStringExtra("Refresh"), "1");
			intent.getStringExtra("Talk");
		}
		/**
		 * 下拉刷新根据参数设置刷新的相关信息
		 */
		refreshableView = (RefreshableView) view
				.findViewById(R.id.refreshable_view);
		if (isRefresh.equals("1")) {
			refreshableView.setOnRefreshListener(
					new PullToRefreshListener() {
						@Override
						public void onRefresh() {
							// finishRefreshing runs right after reload starts, so the pull
							// indicator closes without waiting for the page to finish.
							WebPage.this.reload();
							refreshableView.finishRefreshing();

						}
					}, System.currentTimeMillis());
		} else {
			// Clearing the touch listener stops the pull gesture from reaching the refresh view.
			refreshableView.setOnTouchListener(null);
		}

		this.titleView = (TextView) view.findViewById(R.id.webpage_txt_title);
		this.titleView.setVisibility(View.VISIBLE);
		this.titleImgv = (ImageView) view.findViewById(R.id.webpage_imgv_title);
		this.titleImgv.setVisibility(View.GONE);
		this.backBtn = (RelativeLayout) view
				.findViewById(R.id.webpage_layout_back);
		
		/**
		 * 返回按钮属性的设置
		 */
		backBtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				LogUtil.e(" backBtn.OnClick");
				// Clears the return address that shouldOverrideUrlLoading stores from a "ret_url"
				// parameter.
				Config.redirectUrl = "";
				// The action depends on setLeftBtn: member opens the share dialog, location opens
				// the search dialog only when the icon is btn_search, and anything else asks the
				// handler to go back.
				if (checkedId == R.id.main_rb_member) {
					CustomDialog.shareDialog(context);

				} else if (checkedId == R.id.main_rb_location) {
					SharedPreferences token = context.getSharedPreferences(
							Config.TOKEN_FILE, Context.MODE_PRIVATE);
					String token_value = token.getString("token", "");
					if (resid == R.drawable.btn_search) {
						
						SearchDialog.showSearchDialog(context,
								new SearchDialog.OnSearchListener() {
									@Override
									public void onSearch(String contents) {
										// The search text reaches the page as callback('search',
										// text) only when show_menu has registered a callback;
										// otherwise the dialog stays open.
										if (!StringUtil
												.isEmpty(searchCallBackMethod)) {

											invokeJavascript(searchCallBackMethod,
													new String[] { "search",
															contents }, false);
											SearchDialog.cancleSearchDialog();
										}

									}
								});

					}

				} else {
					WebPage.this.handler.sendEmptyMessage(Config.MESSAGE_TRIGGER_BACK);
				}
			}

		});
		this.imvbackBtn = (ImageView) view.findViewById(R.id.webpage_img_back);
		this.tvbackBtn = (TextView) view.findViewById(R.id.webpage_tv_back);

		this.btnClose = (ImageView) view.findViewById(R.id.webpage_btn_stop);
		
		/**
		 * 关闭按钮原始属性的设置
		 */
		this.btnClose.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				WebPage.this.handler.sendEmptyMessage(Config.MESSAGE_TRIGGER_CLOSE);
			}

		});
		this.rlbtn = (RelativeLayout) view
				.findViewById(R.id.webpage_layout_reload);
		this.imvBtn = (ImageView) view.findViewById(R.id.webpage_img_reload);
		
		/**
		 * 右边按钮的相关属性点击设置
		 */
		this.rlbtn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// In the dynamic or location mode this opens the stored menu key as a sub page;
				// otherwise it runs the script set by setCustomButton, for example
				// "javascript:eval('doAdd();');".
				if (witchPage == 0 && dynamic_menuinfo != null) {
					Message msg = Message.obtain();
					msg.obj = dynamic_menuinfo.getKey();
					msg.what = Config.MESSAGE_OPEN_SUB_PAGE;
					handler.sendMessage(msg);
				} else if (witchPage == 1 && shop_menuinfo != null) {
					Message msg = Message.obtain();
					msg.obj = shop_menuinfo.getKey();
					msg.what = Config.MESSAGE_OPEN_SUB_PAGE;
					handler.sendMessage(msg);
				} else {
					if (!method.equals("")){
						webView.loadUrl(method);
					}
				}
			}

		});

		/*
		 * URL Handler
		 */
		webView.setWebViewClient(new CommandHandleWebViewClient(context,
				handler));

		/*
		 * Setting
		 */
		WebSettings ws = webView.getSettings();
		// JavaScript is needed for the injected bridge and for every javascript: URL this class
		// loads.
		ws.setJavaScriptEnabled(true);
		ws.setSaveFormData(false);
		ws.setSavePassword(false);

		/*
		 * Chrome client
		 */
		WebChromeClient webChromeClient = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Stored so that "/msg/" links can pass it to the chat screen.
				webTitle = title;
				titleView.setText(title);
			}

		};
		webView.setWebChromeClient(webChromeClient);
	}

	/**
	 * 辅助方法，设置左边按钮属性和参数
	 */
	public void setLeftBtn(int checkedId, int resid) {
		// Before initView backBtn is null, so the call is ignored and checkedId and resid are not
		// stored.
		if (backBtn != null) {
			this.checkedId = checkedId;
			this.resid = resid;
			backBtn.setVisibility(View.VISIBLE);
			imvbackBtn.setImageResource(resid);
			tvbackBtn.setVisibility(View.GONE);
			backBtn.postInvalidate();
		}
	}

	/**
	 * 辅助方法，隐藏左边按钮
	 */
	public void hideLeftBtn() {
		if (backBtn != null) {
			backBtn.setVisibility(View.GONE);
			backBtn.postInvalidate();
		}
	}

	/**
	 * 辅助方法，显示关闭按钮
	 */
	@Override
	public void showCloseBtn() {
		// Showing the close button also shows the right button container, but hideCloseBtn hides
		// only the close icon.
		this.rlbtn.setVisibility(View.VISIBLE);
		this.btnClose.setVisibility(View.VISIBLE);
	}

	/**
	 * 辅助方法，隐藏关闭按钮
	 */
	@Override
	public void hideCloseBtn() {
		this.btnClose.setVisibility(View.GONE);
	}

	/**
	 * 辅助方法，显示标题图片
	 */
	public void showImageIconTitle() {
		this.titleImgv.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 辅助方法，隐藏标题图片
	 */
	public void hideImageIconTitle() {
		this.titleImgv.setVisibility(View.GONE);
	}

	/**
	 * Reloads the page if flagged, otherwise loads it once
	 */
	@Override
	public void viewDidLoad() {
		// A pending reload takes precedence; without one, the page is loaded only if
		// onPageFinished has never run.
		if (this.needReload) {
			this.reload();
		} else {
			if (!this.isLoaded) // not loaded before
			{
				this.load();
			}
		}
	}

	@Override
	public void viewDidUnload() {
		// After destroy the WebView must not be used again, so load and reload are only valid
		// before this call.
		this.webView.destroy();
	}

	/**
	 * 加载URL
	 */
	public void load() {
		this.webView.loadUrl(getCombinedUrl(url));
		LogUtil.e("load getCombinedUrl(url)" + getCombinedUrl(url));
	}

	/**
	 * 设置URL
	 * 
	 * @param url
	 *            URL
	 */
	public void setUrl(String url) {
		// Stores the URL and picks the mode but does not load anything; call load afterwards. Both
		// the tabs and the header are restyled here, so initView must already have run.
		this.url = url;
		SharedPreferences token = context.getSharedPreferences(Config.TOKEN_FILE, Context.MODE_PRIVATE);
		String token_value = token.getString("token", "");
		// The match is exact and uses the current token, so a URL built with an older token falls
		// into mode 2. Mode 2 leaves the header as it was.
		if(url.equals(Config.getUrlHost()+"/dynamic?deviceid="+SystemUtil.getDeviceId(context)+"&sign_token=" + token_value)){
			witchPage = 0;
			btn_title_left.setBackgroundResource(R.drawable.btn_left_bg_selected);
			btn_title_right.setBackgroundResource(R.drawable.btn_right_bg_normal);
			btn_title_left.setTextColor(context.getResources().getColor(R.color.white));
			btn_title_right.setTextColor(context.getResources().getColor(R.color.black_red));
			rlbtn.setVisibility(View.GONE);
			imvBtn.setVisibility(View.GONE);
			
			ll_spinner.setVisibility(View.VISIBLE);
			ll_btnr.setVisibility(View.VISIBLE);
			titleView.setVisibility(View.GONE);
			titleImgv.setVisibility(View.GONE);
		}else if(url.equals(Config.getUrlHost()+"/location?deviceid="+SystemUtil.getDeviceId(context)+"&sign_token=" + token_value)){
			witchPage = 1;
			btn_title_left.setBackgroundResource(R.drawable.btn_left_bg_normal);
			btn_title_right.setBackgroundResource(R.drawable.btn_right_bg_selected);
			btn_title_left.setTextColor(context.getResources().getColor(R.color.black_red));
			btn_title_right.setTextColor(context.getResources().getColor(R.color.white));
			rlbtn.setVisibility(View.GONE);
			imvBtn.setVisibility(View.GONE);
			
			ll_spinner.setVisibility(View.VISIBLE);
			ll_btnr.setVisibility(View.VISIBLE);
			titleView.setVisibility(View.GONE);
			titleImgv.setVisibility(View.GONE);
		}else{
			witchPage = 2;
		}
	}

	/**
	 * Installs the left menu. With isFirstTime false, the next onItemSelected call, such as the
	 * one the Spinner makes for its initial item, only re-arms the flag and is ignored.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setSpinner_leftAdapter(List<MenuInfo> list_left,
			boolean isFirstTime) {
		final MenuAdapter adapter_left = new MenuAdapter(context, list_left);
		if (SystemUtil.getSystemVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
			spinner_left.setDropDownHorizontalOffset(0);
		}

		spinner_left.setAdapter(adapter_left);
		leftHandleSelection = isFirstTime;
		spinner_left
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View itemView,
							int position, long id) {
						if (leftHandleSelection) {
							selectedItem(adapter_left, position);
						} else {
							leftHandleSelection = true;
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

	}
	/**
	 * Shared with the spinner listeners; false means the next selection callback is skipped.
	 */
	boolean leftHandleSelection = true;
	boolean rightHandleSelection = true;
	/**
	 * Mirror of setSpinner_leftAdapter for the right spinner, with its own skip flag.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setSpinner_rightAdapter(List<MenuInfo> list_right,
			boolean isFirstTime) {
		final MenuAdapter adapter_right = new MenuAdapter(context, list_right);
		if (SystemUtil.getSystemVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
			spinner_right.setDropDownHorizontalOffset(0);
		}
		spinner_right.setAdapter(adapter_right);
		rightHandleSelection = isFirstTime;
		spinner_right
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View itemView,
							int position, long id) {
						if (rightHandleSelection) {
							selectedItem(adapter_right, position);
						} else {
							rightHandleSelection = true;
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

	}

	/**
	 * Turns a menu choice into an action. Keys myCom, myPlace and all call the callback with
	 * (key,'0'); an http address opens as a sub page; any other key calls (key,key). For example
	 * "all" gives javascript:cb('all','0'). Nothing happens when no callback is registered or the
	 * key is empty.
	 */
	private void selectedItem(MenuAdapter adapter_left, int position) {
		if (!StringUtil.isEmpty(searchCallBackMethod)) {
			String key = ((MenuInfo) adapter_left.getItem(position)).getKey();
			if (!StringUtil.isEmpty(key)) {
				if (key.equals("myCom") || key.equals("myPlace")
						|| key.equals("all")) {
					invokeJavascript(searchCallBackMethod, new String[] { key,
							"0" }, false);
				} else {
					if (StringUtil.isHttpAddes(key)) {

						Message msg = Message.obtain();
						msg.obj = key;
						msg.what = Config.MESSAGE_OPEN_SUB_PAGE;
						handler.sendMessage(msg);

					} else {
						invokeJavascript(searchCallBackMethod, new String[] {
								key, key }, false);
					}

				}
			}

		}
	}

	/**
	 * @brief get the combined URL with token and device id
	 *        getCombinedUrl方法获取联合URL，可以带token和设备id
	 */
	protected String getCombinedUrl(String url) {
		String combinedUrl = url;

		if (!(url.contains("http://") || url.contains("https://"))) {
			if (!url.startsWith("/") && !Config.getUrlHost().endsWith("/")) {
				combinedUrl = "/" + combinedUrl;
			}

			// add deviceId
			String deviceId = SystemUtil.getDeviceId(context);
			// Tests the original url, which has the same query marks as combinedUrl here, to
			// choose between '?' and '&'.
			if (url.contains("?")) {
				combinedUrl += "&deviceid=" + deviceId;
			} else {
				combinedUrl += "?deviceid=" + deviceId;
			}

			SharedPreferences sp = context.getSharedPreferences(Config.TOKEN_FILE, Context.MODE_PRIVATE);
			String token = sp.getString("token", "");

			if (!token.equals("")) {
				combinedUrl += "&token=" + token;
			}

			combinedUrl = Config.getUrlHost() + combinedUrl;
		}

		return combinedUrl;
	}

	/**
	 * Sends page navigations and commands to the Handler, caches static resources in mWebCacheBLL,
	 * and sets the outer page's fields such as method, isLoaded and searchCallBackMethod.
	 */
	public class CommandHandleWebViewClient extends WebViewClient {

		Handler handler;
		Context context;

		public CommandHandleWebViewClient(Context context, Handler handler) {

			this.handler = handler;
			this.context = context;
		}

		/**
		 * Reads the raw bridge resource again on every call; onPageFinished calls it once per
		 * finished page.
		 */
		private String loadBridge() {
			InputStream inputStream = context.getResources().openRawResource(
					R.raw.bridge);
			return FileUtil.readFileInString(inputStream, "UTF-8");
		}

		/**
		 * Downloads urlpath into wfile and records the URL, MIME type, file path and time in the
		 * cache table. On any exception the partial file is deleted and no row is written, so the
		 * next request tries again.
		 */
		private void writeFileToSDCard(String urlpath, File wfile) {
			HttpURLConnection urlConnection = null;
			BufferedOutputStream out = null;
			try {
				URL url = new URL(urlpath);
				urlConnection = (HttpURLConnection) url.openConnection();
				String mimeType = urlConnection.getHeaderField("Content-Type");
				// Drops parameters from the content type: "text/css; charset=utf-8" gives
				// "text/css"; if the first part contains '=', the second part is used instead.
				if (mimeType.contains(";")) {
					String[] str = mimeType.split(";");
					if (!str[0].contains("=")) {
						mimeType = str[0].trim();
					} else {
						mimeType = str[1].trim();
					}

				}
				LogUtil.e(" ------------------------------------------------ writeFileToSDCard URL:"
						+ urlpath + "     MimeType : " + mimeType);
				InputStream in = new BufferedInputStream(
						urlConnection.getInputStream(), 1024);
				out = new BufferedOutputStream(new FileOutputStream(wfile),
						1024);
				int value;
				// Copies one byte at a time through the 1024-byte buffered streams.
				while ((value = in.read()) != -1) {
					out.write(value);
				}
				// The row is written only after the whole body has been copied.
				WebCacheInfo item = new WebCacheInfo();
				item.setUrl(urlpath);
				item.setMimetype(mimeType);
				item.setSdcardpath(wfile.getAbsolutePath());
				item.setTime(String.valueOf(System.currentTimeMillis()));
				mWebCacheBLL.insertData(item);

			} catch (final Exception e) {
				if (wfile.exists()) {
					wfile.delete();
				}
				e.printStackTrace();
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		}

		/**
		 * Serves a static resource (.js .css .png .jpg .jpeg .gif) from the cache folder, fetching
		 * it there first when it is not indexed or its file is gone; anything else loads as before.
		 */
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			String path = Uri.parse(url).getPath();
			if (path == null || !path.toLowerCase().matches(".*\\.(js|css|png|jpg|jpeg|gif)")) {
				return super.shouldInterceptRequest(view, url);
			}
			WebCacheInfo cached = mWebCacheBLL.queryOneData(url);
			// A row whose file is gone is deleted before the download so that the URL keeps a
			// single row.
			if (cached == null || !new File(cached.getSdcardpath()).exists()) {
				if (cached != null) {
					mWebCacheBLL.deleteData("url=?", new String[] { url });
				}
				// The file name is the MD5 of the URL inside the webcache folder. The download
				// runs inside this callback, so the resource is returned only after it completes.
				writeFileToSDCard(url, new File(ImageCache.getCachePath(context) + "/webcache",
						ImageCache.getMD5(url)));
				// Read the row again; it is null when the download failed, and then the request
				// falls through to the normal network load.
				cached = mWebCacheBLL.queryOneData(url);
			}
			try {
				if (cached != null) {
					// The charset is always given as UTF-8, even for images.
					return new WebResourceResponse(cached.getMimetype(), "UTF-8",
							new FileInputStream(cached.getSdcardpath()));
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returning true means the app handled the URL and the WebView does not load it; false
			// lets the WebView navigate.
			boolean result = false;

			LogUtil.d("Overrided URL:" + url);
			LogUtil.d("GetURL : " + view.getUrl());
			LogUtil.d("Original  URL:" + view.getOriginalUrl());
			// While the view has no original URL, only "go?signed" and "/signin" links are taken
			// over; every other URL loads in the view.
			if (view.getOriginalUrl() == null) {
				if (url.contains("go?signed")) {
					if(url.contains("ret_url")){
						// The "+8" skips "ret_url" (7 characters) and its '=', so
						// "…go?signed&ret_url=/home" stores "/home".
						Config.redirectUrl = url.substring(url.indexOf("ret_url")+8);
					}
					this.handler.sendEmptyMessage(Config.MESSAGE_GO_SIGNED);
					LogUtil.d("beifeitu");
					result = true;
				} else if (url.contains("/signin")) {
					Message msg = Message.obtain();
					msg.what = Config.MESSAGE_GO_SIGNIN;
					msg.obj = url;
					this.handler.sendMessage(msg);
					result = true;
				}
			} else {

				// ihjics 协议类
				if (url.startsWith("ihjics")) {

					LogUtil.d("ihjics command:");

					if (url.contains("show_loading")) {
						this.handler.sendEmptyMessage(Config.MESSAGE_SHOW_LOADING);
					} else if (url.contains("hide_loading")) {
						this.handler.sendEmptyMessage(Config.MESSAGE_HIDE_LOADING);
					} else if (url.contains("get_location")) {
						getLocation(view, url);
					} else if (url.contains("set_custom_button")) {
						setCustomButton(view, url);
					} else if (url.contains("upload")) {
						Message msg = new Message();
						msg.obj = url;
						msg.what = Config.MESSAGE_UPLOAD_IMAGES;
						this.handler.sendMessage(msg);
					} else if (url.contains("open_page")) {
						String[] urlsplit = url.split("\\?");
						if (urlsplit.length > 1) {
							urlsplit = urlsplit[1].split("=");
							if (urlsplit.length > 1 && urlsplit[1].length() > 0) {
								
								Message msg = Message.obtain();
								msg.obj = URLDecoder.decode(urlsplit[1]);
								msg.what = Config.MESSAGE_OPEN_SUB_PAGE;
								handler.sendMessage(msg);
								
							}
						}
					} else if (url.contains("show_images")) {

						LogUtil.e("Go command   ***  :" + url);
						ArrayList<String[]> al = new ArrayList<String[]>();
						// The media ids lie between "o=" and "&i" and are comma separated; each id
						// becomes host/media/id?source=1, stored twice in a pair. The start index
						// follows "&i=", so "…?o=5,7&i=1" gives two images opening at index 1.
						String mediaIds = url.substring(url.indexOf("o=") + 2,
								url.indexOf("&i"));
						if (mediaIds.contains(",")) {
							String[] st = mediaIds.split(",");
							for (int i = 0; i < st.length; i++) {
								String[] strarr = new String[2];
								strarr[0] = Config.getUrlHost()
										+ "/media/" + st[i]
										+ "?source=1";
								strarr[1] = Config.getUrlHost()
										+ "/media/" + st[i]
										+ "?source=1";
								al.add(strarr);
								LogUtil.e("**----"+ Config.getUrlHost() + "/media/"
										+ st[i] + "?source=1");
							}
						} else {
							String[] strarry = new String[2];
							strarry[0] = Config.getUrlHost()
									+ "/media/" + mediaIds + "?source=1";
							strarry[1] = Config.getUrlHost()
									+ "/media/" + mediaIds + "?source=1";
							al.add(strarry);
							LogUtil.e("**----"+ Config.getUrlHost() + "/media/"
									+ mediaIds + "?source=1");
						}
						String index = url.substring(url.indexOf("&i=") + 3);
						LogUtil.e("**--index--" + index);

						Intent intent = new Intent(context,
								ImageZoomFragmentActivity.class);
						intent.putExtra("al", al);
						intent.putExtra(ImageZoomFragmentActivity.KEY_INDEX, Integer.parseInt(index));
						context.startActivity(intent);

					} else if (url.contains("show_menu")) {

						// The menu JSON lies between "?d=" and "&cb=", and the callback name is
						// everything after "&cb=". The callback is stored even in mode 2, where
						// the header is not changed.
						int index_d = url.indexOf("?d=");
						int index_cb = url.indexOf("&cb=");
						String data = url.substring(index_d + 3, index_cb);
						searchCallBackMethod = url.substring(index_cb + 4);
						
						MenusInfo menusInfo = null;
						try {
							String decode_data = URLDecoder.decode(data,
									"utf-8");
							LogUtil.e("**--decode_data--   " + decode_data);
							menusInfo = ParseJsonUtil.parseMenu(decode_data);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						if (menusInfo != null) {
							if(witchPage == 0){
								rlbtn.setVisibility(View.VISIBLE);
								imvBtn.setVisibility(View.VISIBLE);
								imvBtn.setImageResource(R.drawable.btn_edite);
								List<MenuInfo> l = menusInfo.getMenuInfoList3();
								if (l != null && l.size() > 0) {
									dynamic_menuinfo = l.get(0);
								}
								// Passing false makes each spinner ignore its first selection
								// callback, so setting the lists does not fire the page callback.
								setSpinner_leftAdapter(menusInfo.getMenuInfoList1(), false);
								setSpinner_rightAdapter(menusInfo.getMenuInfoList2(), false);//第一次传进去实际加载左右权限列表不一样，不需要第一次去响应事件
							}else if( witchPage == 1){
								rlbtn.setVisibility(View.VISIBLE);
								imvBtn.setVisibility(View.VISIBLE);
								imvBtn.setImageResource(R.drawable.btn_add);
								List<MenuInfo> l = menusInfo.getMenuInfoList3();
								if (l != null && l.size() > 0) {
									shop_menuinfo = l.get(0);
								}
								setSpinner_leftAdapter(menusInfo.getMenuInfoList1(), false);
								setSpinner_rightAdapter(menusInfo.getMenuInfoList2(), false);
							}
						}

					} else if (url.contains("payment")) { // payment check
						Message msg = new Message();
						msg.obj = url;
						msg.what = Config.MESSAGE_PAY;
						this.handler.sendMessage(msg);
					}
					result = true;
					
				}else if (url.contains("/go?")) {
					String str = url.substring(url.indexOf("/go?") + 4);
					LogUtil.d("Go command:" + str);

					if (str.startsWith("signed")) {
						this.handler.sendEmptyMessage(Config.MESSAGE_GO_SIGNED);
					} else if (str.startsWith("back")) {// 返回页面
						this.handler.sendEmptyMessage(Config.MESSAGE_GO_BACK);
					} else if (str.startsWith("destroy")) {// 关闭页面
						// Loading stops before the destroy message so that the page does not keep
						// loading while it is closed.
						view.stopLoading();
						this.handler.sendEmptyMessage(Config.MESSAGE_GO_DESTROY);
					} else if (str.startsWith("home")) {
						this.handler.sendEmptyMessage(Config.MESSAGE_TRIGGER_CLOSE);
					} else {
						LogUtil.e("Invalid go command");
					}
					result = true;
				} else if (url.startsWith("tel:")) {// 打电话
					Intent callPhone = new Intent(Intent.ACTION_DIAL,
							Uri.parse(url));
					context.startActivity(callPhone);
					result = true;
				} else if (url.contains("/signin")) {// 登录
					Message msg = Message.obtain();
					msg.what = Config.MESSAGE_GO_SIGNIN;
					msg.obj = url;
					this.handler.sendMessage(msg);
					result = true;
				} else if (url.equals(Config.getUrlHost()
						+ "/message/list")) {// 打开消息列表
					Intent messagelistIntent = new Intent(context,
							MessageListActivity.class);
					context.startActivity(messagelistIntent);
					result = true;
				} else if (url.contains(Config.getUrlHost()
						+ "/msg/")) {
					// Without a page title the link is swallowed; otherwise the text after "/msg/"
					// becomes the sender id for the chat screen.
					if (StringUtil.isEmpty(webTitle)) {
						result = true;
					} else {
						String senderId = url.substring(url.indexOf("/msg/") + 5);
						Intent messageactivity = new Intent(context,
								ChatActivity.class);// 打开发信息界面
						messageactivity.putExtra(IMStaticAttribute.CHAT_VIEW_FROM_KEY,
								IMStaticAttribute.CHAT_VIEW_FROM_VALUE_2);
						messageactivity.putExtra(IMStaticAttribute.SEND_MESSAGE_START_CHAT_VIEW_KEY_1,
								webTitle);
						messageactivity.putExtra(IMStaticAttribute.SEND_MESSAGE_START_CHAT_VIEW_KEY_2, senderId);
						context.startActivity(messageactivity);
						result = true;
					}
				} else {
					// Once a page is shown, any other link opens as a sub page through the Handler
					// instead of in this view.
					Message msg = Message.obtain();
					msg.obj = url;
					msg.what = Config.MESSAGE_OPEN_SUB_PAGE;
					this.handler.sendMessage(msg);
					result = true;
				}
			}
			return result;
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			// The bridge is injected again after every page because injected script does not
			// survive a navigation.
			String jsScript = loadBridge();
			view.loadUrl("javascript:" + jsScript);
			// onPageStarted shows this dialog for every non-javascript URL, so it is closed here
			// when it is still open.
			if (LoadingDialog.isDialogShowing()) {
				this.handler.sendEmptyMessage(Config.MESSAGE_HIDE_LOADING);
			}
			// viewDidLoad reads this flag to avoid loading a second time.
			isLoaded = true;
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			if (!url.startsWith("javascript:")) {
				LoadingDialog.showLoadingDialog(context);
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {

			// Every error code, not only 404, stops the load and sends MESSAGE_404_ERROR.
			view.stopLoading();
			LogUtil.d(failingUrl + "failingUrl");

			Message msg = handler.obtainMessage();
			msg.what = Config.MESSAGE_404_ERROR;
			this.handler.sendMessage(msg);
		}

		/**
		 * @Description 调用定位组件，获取地位置信息
		 * @param view
		 *            网页视图
		 * @param url
		 *            网页url
		 */
		private void getLocation(WebView view, String url) {
			// 获取地址信息
			LocationSupportApplication.getInstance().location.RequestLocation();
			String callbackMethod = "";
			if (url.indexOf("get_location") > 0) {// 获取定位信息
				// 获取url参数
				String[] urlSplit = url.split("\\?");
				if (urlSplit.length > 1) {
					callbackMethod = urlSplit[1].split("=")[1];
				}
			}

			if (callbackMethod != "") {
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append("javascript:");
				stringBuffer.append(URLDecoder.decode(callbackMethod));
				stringBuffer.append("('");
				LocationListener.OnReceiveLocationListener receiveLocationListener = new LocationListener.OnReceiveLocationListener() {
					@Override
					public void onReceiveLocationFinish() {
						// Remembers the prefix length so the text added below can be removed after
						// use.
						int curLen = stringBuffer.length();
						LocationListener locationListener = LocationSupportApplication
								.getInstance().location.getLocationListener();
						// With a fix the page gets "{lat:…,lon:…}" as a quoted string; without one
						// it gets an empty string.
						if (locationListener.getDbLocation() != null) {
							stringBuffer.append("{");
							stringBuffer.append("lat:"
									+ locationListener.getDbLocation()
											.getLatitude());
							stringBuffer.append(",lon:"
									+ locationListener.getDbLocation()
											.getLongitude());
							stringBuffer.append("}");
						}
						stringBuffer.append("');");
						view.loadUrl(stringBuffer.toString());
						LogUtil.e("locationListener: " + stringBuffer.toString());
						LocationSupportApplication
								.getInstance().location.StopLocation();
						// Cuts the buffer back to the prefix so that a later fix builds a fresh
						// call.
						stringBuffer.delete(curLen, stringBuffer.length());
					}

				};
				LocationSupportApplication.getInstance().location
						.setOnReceiveLocationListener(receiveLocationListener);
			} else {
				// Without a callback name the page gets an alert instead of a location.
				view.loadUrl("javascript:alert('获取地理位置失败.')");
			}
		}

		/**
		 * @Description 设置定制按钮
		 * @param view
		 * @param url
		 */
		private void setCustomButton(WebView view, String url) {
			String param = "";
			String type = "";

			if (url.indexOf("set_custom_button") > 0) {
				// 获取url参数
				String[] urlSplit = url.split("\\?");
				if (urlSplit.length > 1) {
					param = urlSplit[1];
				}
			}
			if (param != "") {
				// 获取url参数
				String[] params = param.split("&");
				if (params.length > 0) {
					if (params[0].startsWith("t=")) {
						type = params[0].split("=")[1];
					}
				}
				// Uses the second parameter only when it starts with "cb="; otherwise method
				// becomes empty and then the void script.
				method = params.length > 1 ? URLDecoder.decode(params[1].startsWith("cb=") ? params[1].split("=")[1]: ""): "";

				if (type != "") {
					rlbtn.setVisibility(View.VISIBLE);
					imvBtn.setVisibility(View.VISIBLE);
					if (type.toLowerCase().equals("add")) {
						imvBtn.setImageResource(R.drawable.btn_add);
					} else if (type.toLowerCase().equals("edit")) {
						imvBtn.setImageResource(R.drawable.btn_edite);
					} else if (type.toLowerCase().equals("search")) {
						imvBtn.setImageResource(R.drawable.btn_search);
					} else if (type.toLowerCase().equals("stop")) {
						imvBtn.setImageResource(R.drawable.btn_stop);
					} else if (type.toLowerCase().equals("refresh")) {
						imvBtn.setImageResource(R.drawable.reload);
					} else if (type.toLowerCase().equals("list")) {
						imvBtn.setImageResource(R.drawable.list);
					} else if (type.toLowerCase().equals("filter")) {
						imvBtn.setImageResource(R.drawable.filter);
					} else if (type.toLowerCase().equals("more")) {
						imvBtn.setImageResource(R.drawable.more);
					}
				}

				method = method.equals("") ? "javascript:void(0);"
						: "javascript:eval('" + method + "();');";
			}
		}
	}

	/**
	 * Clears needReload so that the next viewDidLoad does not reload again.
	 */
	public void reload() {
		this.webView.reload();
		this.needReload = false;
	}

	public void setNeedReload(boolean reload) {
		this.needReload = reload;
	}

	/**
	 * @brief calls a page javascript method; parameters are quoted as strings
	 *        unless isArray is set
	 */
	public void invokeJavascript(String method, String[] params, boolean isArray) {
		// Without isArray each parameter is escaped and put in single quotes: ("cb",
		// ["search","a'b"]) gives javascript:cb('search','a\x27b'). With isArray the parameters
		// are inserted raw, without quotes.
		String quote = "'";
		if (isArray) {
			quote = "";
		}
		String js = "javascript:" + method + "(" + quote;
		if (params.length == 0) // no parameters
		{
			js += ")";
		} else {
			for (int i = 0; i < params.length; i++) {
				String param = isArray ? params[i] : escapeJsString(params[i]);
				if (i == params.length - 1) {
					js = js + param + quote + ")";
				} else {
					js = js + param + quote + "," + quote;
				}
			}
		}
		LogUtil.e("************************************************************** "
				+ js);
		this.webView.loadUrl(js);
	}

	/**
	 * Escapes the characters that would end a single-quoted JavaScript literal or break its line.
	 * '%' becomes \x25 so that percent sequences are not read as URL escapes when the javascript:
	 * URL is loaded. Null is returned as null.
	 */
	private static String escapeJsString(String s) {
		if (s == null) {
			return s;
		}
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\x27"); break;
			case '"': sb.append("\\x22"); break;
			case '%': sb.append("\\x25"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			// U+2028 and U+2029 count as line terminators in JavaScript, so they are escaped like
			// \n and \r.
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
