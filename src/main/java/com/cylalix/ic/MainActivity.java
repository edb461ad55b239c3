/*
 * Hosts the app's web interface: each tab-bar radio button selects a root WebPage kept by an
 * AnimationViewFlipper, and sub pages are pushed on top of the current tab. Web pages call back
 * through commandHandler messages, which drive loading dialogs, navigation, sign-in and sign-out,
 * image upload and payment. Login state is a token and user id in the Config.TOKEN_FILE
 * preferences, copied from the webview's "code=" cookie on every resume. The tab bar is shown only
 * while a token exists. On creation the activity either opens a user page, when started from chat,
 * or checks the server for a newer app version and offers a download.
 */
package com.cylalix.ic;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.location.BDLocation;
import com.cylalix.ic.config.Config;
import com.cylalix.ic.config.IMStaticAttribute;
import com.cylalix.ic.dialog.LoadingDialog;
import com.cylalix.ic.entity.VersionInfo;
import com.cylalix.ic.network.Downloadable;
import com.cylalix.ic.network.HttpClientUtil;
import com.cylalix.ic.network.request.BaseHTTPRequest;
import com.cylalix.ic.network.request.VersionDetectRequest;
import com.cylalix.ic.pay.MyPayResultListener;
import com.cylalix.ic.pay.Pay;
import com.cylalix.ic.util.ActivityManagerUtils;
import com.cylalix.ic.util.AppManager;
import com.cylalix.ic.util.HttpRequestUtil;
import com.cylalix.ic.util.LogUtil;
import com.cylalix.ic.util.ParseJsonUtil;
import com.cylalix.ic.util.StringUtil;
import com.cylalix.ic.util.SystemUtil;
import com.cylalix.ic.util.Utils;
import com.cylalix.ic.view.AnimationViewFlipper;
import com.cylalix.ic.view.WebPage;
import com.cylalix.ic.view.WebPageCreator;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.MessageFormat;

import org.apache.http.HttpResponse;

/**
 * 主Activity
 */
public class MainActivity extends BaseActivity implements AnimationViewFlipper.OnPopToRootListner,
        AnimationViewFlipper.OnPushViewListner {

    private static final String TAG = "MainActivity";

    /**
     * Filled from the package info by setVersionCode. It is sent with the version request and
     * compared with the server's version in showUpdateDialog.
     */
    private String versionName = "";
    private AnimationViewFlipper viewFlipper;
    /**
     * Root WebPage of each tab, keyed by the radio button id. showView creates an entry only once,
     * and clearing or removing an entry forces showView to rebuild that tab.
     */
    private SparseArray<WebPage> webPages;
    /**
     * Time of the last back press on a root page. A second press within 2000 ms exits the app.
     */
    private long mExitTime = 0;
    /**
     * Radio id of the selected tab. MESSAGE_TRIGGER_CLOSE uses it to drop that tab's cached page.
     */
    private int currentCheckId = 0;
    private RadioGroup tabBar;
    /**
     * Upload target parsed from a MESSAGE_UPLOAD_IMAGES uri. The upload thread reads it and then
     * resets it to "" after one upload.
     */
    private String upUrl = "";
    /**
     * JavaScript function that MESSAGE_PARSE_IMAGE_INFO calls with the upload result.
     */
    private String callBackMethodName = "";
    /**
     * These four fields are filled by MESSAGE_PAY parsing. The payment starts only when the
     * callback, order id and fee are all non-empty.
     */
    private String payCallBackMethodName = "";
    private String payOrderID = "";
    private String payTotal_fee = "";
    private String subject = "";
    /**
     * Intent extra telling how the activity was started. The chat value makes back and close
     * finish the activity and hides the close button on sub pages.
     */
    private String from = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The cookie sync manager is created before any webview or cookie work, because
        // syncLoginInfo and logout read and clear the cookie store.
        CookieSyncManager.createInstance(this);
        tabBar = (RadioGroup) findViewById(R.id.main_rg_tab);
        tabBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                currentCheckId = checkedId;
                showView(checkedId, false);
            }
        });

        // The initial tab-bar visibility follows the stored token: it is hidden when there is no
        // token.
        SharedPreferences sp = getSharedPreferences(Config.TOKEN_FILE, MODE_PRIVATE);
        String token = sp.getString("token", "");
        if (StringUtil.isEmpty(token)) {
            tabBar.setVisibility(View.GONE);
        } else {
            tabBar.setVisibility(View.VISIBLE);
        }

        webPages = new SparseArray<WebPage>();
        viewFlipper = (AnimationViewFlipper) findViewById(R.id.main_viewflipper);
        viewFlipper.setOnPopToRootListner(this);
        viewFlipper.setOnPushViewListner(this);

        // versionName must be set before executeVersionDetectTask builds its request, which is why
        // this call comes early.
        setVersionCode();

        // Opens the main tab first, so a tab is present before any sub page is pushed onto it.
        currentCheckId = R.id.main_rb_main;
        showView(currentCheckId, false);

        from = getIntent().getStringExtra(IMStaticAttribute.START_MAIN_ACTIVITY_FROM_KEY);
        // When started from chat, the user page for the given uid is opened through the handler
        // instead of running the version check. The message is queued, so it runs after onCreate
        // returns.
        if (!StringUtil.isEmpty(from) && from.equals(IMStaticAttribute.START_MAIN_ACTIVITY_FROM_VALUE_1)) {
            String uid = getIntent().getStringExtra(IMStaticAttribute.START_MAIN_ACTIVITY_UID_KEY);
            Message msg = Message.obtain();
            msg.obj = Config.getUrlHost() + "/u/" + uid;
            msg.what = Config.MESSAGE_OPEN_SUB_PAGE;
            commandHandler.sendMessage(msg);
        } else {
            executeVersionDetectTask();
        }
    }

    @Override
    protected void onResume() {
        // The login cookie is copied into preferences before the base class resumes, so pages
        // shown later see the current token.
        syncLoginInfo();
        super.onResume();
    }

    /**
     * 接收推送消息
     */
    protected void onStart() {

        super.onStart();
        // A push notification supplies senderId. The message page for that sender is pushed onto
        // the current tab.
        Intent intent = getIntent();
        if (intent != null) {
            String userId = intent.getStringExtra("senderId");
            if (userId != null && userId.length() > 0) {
                Config.msg_targetId = userId;
                // The extra is blanked after use, so a later onStart with the same intent does not
                // push the page again.
                intent.putExtra("senderId", "");
                String url = "/msg/" + userId;
                WebPage webPage = WebPageCreator.newInstance(url, this, commandHandler);
                viewFlipper.pushView(viewFlipper.getCurrentTag(), webPage, true);
            }
        }
    }

    /**
     * Builds the version-check request, with the installed version name, the IMEI and the device
     * string, and runs it in the background.
     */
    private void executeVersionDetectTask() {
        VersionDetectRequest versionDetectRequest = new VersionDetectRequest(
            "https://app.example/service/v1/CheckVersion?AppType=com.cylalix.el.adsp");
        versionDetectRequest.setVersionCode(versionName);
        versionDetectRequest.setImei(SystemUtil.getImei(this));
        versionDetectRequest.setUserAgent(SystemUtil.getDevice());

        new VersionDetectTask().execute(versionDetectRequest);
    }

    /**
     * Posts the request off the main thread and returns the parsed VersionInfo. The result is null
     * on a non-200 status or any exception. onPostExecute runs on the main thread, and
     * showUpdateDialog ignores null.
     */
    protected class VersionDetectTask extends AsyncTask<BaseHTTPRequest, Integer, VersionInfo> {

        @Override
        protected VersionInfo doInBackground(BaseHTTPRequest... request) {
            VersionInfo versionInfo = null;
            try {
                LogUtil.d("Version detect started");
                HttpResponse response = HttpClientUtil.post(request[0]);
                if (response.getStatusLine().getStatusCode() == 200) {
                    LogUtil.d("Version detect successed");
                    String responseStr = StringUtil.inputStreamToString(response.getEntity()
                        .getContent());
                    LogUtil.e("VersionDetectTask:  " + responseStr);
                    versionInfo = ParseJsonUtil.parseVersionInfo(responseStr);
                }
            } catch (Exception e) {
                LogUtil.e(e.toString());
            }
            return versionInfo;
        }

        @Override
        protected void onPostExecute(VersionInfo versionInfo) {
            super.onPostExecute(versionInfo);
            showUpdateDialog(versionInfo);
        }
    }
    /**
     * Reads this package's versionName. If the lookup fails, versionName stays "".
     */
    void setVersionCode() {
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(e.toString());
        }
    }

    /**
     * Starts push work when the bind flag is false or the push service process is not running.
     * Logout clears the bind flag, which makes this call start the service again after the next
     * sign-in.
     */
    private void bindPush() {
        boolean isServiceRunning = AppManager.isServiceRunning(this,
            "com.cylalix.ic:bdservice_v1", "com.baidu.android.pushservice.PushService");

        if (!Utils.hasBind(getApplicationContext()) || !isServiceRunning) {
            PushManager.startWork(getApplicationContext(), 0,
                Utils.getMetaValue(MainActivity.this, "api_key"));
        }
    }

    /**
     * Copies the login token from the "code" cookie into preferences and binds push. The user id
     * is fetched only when none is stored. For example, the cookie string "a=1; code=XYZ; b=2"
     * stores the token "XYZ".
     */
    private void syncLoginInfo() {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(Config.getUrlHost());

        // Returns before anything else when the cookie holds no code= entry, so a signed-out
        // webview never overwrites a stored token.
        if (cookies == null || cookies.equals("") || !cookies.contains("code=")) {
            return;
        }

        bindPush();
        String[] ss = cookies.split("; ");
        for (String str : ss) {
            if (str.startsWith("code=")) {
                // The token is everything after the first "=" of that entry.
                String token = str.substring(str.indexOf("=") + 1);
                SharedPreferences sp = getSharedPreferences(Config.TOKEN_FILE, MODE_PRIVATE);

                SharedPreferences.Editor et = sp.edit();
                et.putString("token", token);
                et.commit();

                String user_id = sp.getString("userid", "");
                if (!StringUtil.isEmpty(user_id)) {
                    // A stored user id means it was already fetched. The token is still refreshed
                    // above.
                    return;
                }
                requestUserId();
                break;
            }
        }

    }

    /**
     * Marks every cached tab root to reload. The pages are not reloaded here.
     */
    private void triggerReload() {
        for (int i = 0; i < webPages.size(); i++) {
            int key = webPages.keyAt(i);
            webPages.get(key).setNeedReload(true); // 标记已加载页面需要重新加载
        }
    }

    /**
     * Created with the default constructor during activity construction, so it runs on the main
     * thread. The upload thread and web pages post to it to touch views safely.
     */
    Handler commandHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Config.MESSAGE_SHOW_LOADING:
                    LoadingDialog.showLoadingDialog(MainActivity.this);
                    break;

                case Config.MESSAGE_HIDE_LOADING:
                    LoadingDialog.cancelLoadingDialog();
                    break;

                case Config.MESSAGE_GO_BACK:
                    // The previous page is told to reload before the current one is popped, so it
                    // shows changes made on the page being closed.
                    viewFlipper.reloadPrePage(viewFlipper.getCurrentTag());
                    viewFlipper.popView(viewFlipper.getCurrentTag(), true);
                    break;

                case Config.MESSAGE_OPEN_SUB_PAGE:
                    String url = (String) msg.obj;
                    if (!StringUtil.isEmpty(url)) {
                        WebPage webPage = WebPageCreator.newInstance(url,
                            MainActivity.this, commandHandler);
                        viewFlipper.pushView(viewFlipper.getCurrentTag(), webPage, true);
                        webPage.hideImageIconTitle();

                        // Sub pages opened while the activity came from chat lose their close
                        // button, because back and close finish the activity in that mode.
                        if(!StringUtil.isEmpty(from) && from.equals(IMStaticAttribute.START_MAIN_ACTIVITY_FROM_VALUE_1)){
                            webPage.hideCloseBtn();
                        }
                    }
                    break;

                case Config.MESSAGE_GO_SIGNED:
                    LogUtil.e("登录......................................................");
                    // After sign-in, the cookie is synced first so the token exists before pages
                    // load. The saved redirect is then opened; without one, all cached tabs are
                    // dropped and the current tab is rebuilt.
                    syncLoginInfo();
                    if (!StringUtil.isEmpty(Config.redirectUrl)) {
                        Config.redirectUrl = URLDecoder.decode(Config.redirectUrl);
                        WebPage webPage = WebPageCreator.newInstance(Config.redirectUrl,
                            MainActivity.this, commandHandler);
                        viewFlipper.pushView(viewFlipper.getCurrentTag(), webPage, true);
                        // The redirect is consumed once it is used.
                        Config.redirectUrl = "";
                    } else {
                        webPages.clear();
                        showView(viewFlipper.getCurrentTag(), true);
                    }
                    break;

                case Config.MESSAGE_GO_DESTROY:
                    // Sign-out clears the token file, all cookies and the push bind flag. It then
                    // unloads the views, empties the page cache and the stack, and restarts at
                    // Logo2Activity.
                    SharedPreferences sp1 = getSharedPreferences(Config.TOKEN_FILE, MODE_PRIVATE);
                    SharedPreferences.Editor et1 = sp1.edit();
                    et1.clear();
                    et1.commit();
                    CookieSyncManager.createInstance(MainActivity.this);
                    CookieSyncManager.getInstance().startSync();
                    CookieManager.getInstance().removeAllCookie();
                    Utils.setBind(MainActivity.this, false);

                    viewFlipper.viewDidUnload(0, true);
                    webPages.clear();
                    viewFlipper.getControllerStack().clear();
                    finish();
                    Intent intent = new Intent(MainActivity.this, Logo2Activity.class);
                    startActivity(intent);
                    break;

                case Config.MESSAGE_TRIGGER_RELOAD:
                    // Roots are marked to reload, and then the top page is popped.
                    triggerReload();
                    viewFlipper.popView(viewFlipper.getCurrentTag(), true);
                    break;

                case Config.MESSAGE_404_ERROR:
                    Intent intenterror = new Intent(MainActivity.this, ErrorActivity.class);
                    // Request code 1 is matched in onActivityResult with result code 2.
                    startActivityForResult(intenterror, 1);
                    break;

                case Config.MESSAGE_PARSE_IMAGE_INFO:
                    // 通过js接口打开的图片对话框回调
                    WebPage webPage = viewFlipper.getCurrentWebPage(viewFlipper.getCurrentTag());
                    LogUtil.e("************************************************    279    ");
                    if (msg.obj != null) {
                        String mid = (String) msg.obj;
                        // Returns the upload response to the page through the callback set by
                        // MESSAGE_UPLOAD_IMAGES. An empty result is still delivered, because only
                        // a null obj is skipped.
                        webPage.invokeJavascript(callBackMethodName, new String[] { mid }, true);
                    }
                    break;

                case Config.MESSAGE_GO_SIGNIN:

                    tabBar.setVisibility(View.GONE);
                    String urldetail = msg.obj.toString();
                    if (urldetail.contains("redirectUrl")) {
                        // Adding 12 skips "redirectUrl" and the following "=". For example,
                        // "...?redirectUrl=%2Fa" stores "%2Fa", which MESSAGE_GO_SIGNED decodes
                        // later.
                        Config.redirectUrl = urldetail.substring(urldetail.indexOf("redirectUrl") + 12);
                    }

                    WebPage webPage1 = WebPageCreator.newInstance(urldetail, MainActivity.this, commandHandler);
                    viewFlipper.pushView(viewFlipper.getCurrentTag(), webPage1, true);
                    break;

                case Config.MESSAGE_TRIGGER_BACK:
                    if (!closeCurrentActivity()) {
                        // The chat target is cleared only when the activity stays open and the
                        // page is popped.
                        Config.msg_targetId = "";
                        viewFlipper.popView(viewFlipper.getCurrentTag(), true);
                    }
                    break;

                case Config.MESSAGE_TRIGGER_CLOSE:
                    LogUtil.e("currentCheckId::::"+currentCheckId);
                    Config.msg_targetId = "";
                    viewFlipper.viewDidUnload(0, true);
                    // The selected tab's cached root is dropped, so showView builds it afresh.
                    webPages.remove(currentCheckId);
                    showView(viewFlipper.getCurrentTag(), true);
                    break;

                case Config.MESSAGE_UPLOAD_IMAGES:

                    String uri = (String) msg.obj;
                    LogUtil.e("************   225    " + uri);

                    // Two orders are accepted. For "x?p=/up&cb=fn", the part before "cb=" contains
                    // "?p=", so upUrl is "/up" (the trailing "&" is cut) and the callback is "fn".
                    // For "x?cb=fn&p=/up", the part after "cb=" is split on "&p=", giving the
                    // callback "fn" and upUrl "/up".
                    if (uri != null && uri.contains("cb=")) {
                        String[] strings = uri.split("cb=");
                        if (strings[0] != null && strings[0].contains("?p=")) {
                            String[] values = strings[0].split("p=");
                            upUrl = values[1].substring(0, values[1].length() - 1);
                            callBackMethodName = strings[1];
                        } else if (strings[1] != null && strings[1].contains("&p=")) {
                            String[] values = strings[1].split("&p=");
                            callBackMethodName = values[0];
                            upUrl = values[1];
                        }
                    }

                    // The photo picker opens even when parsing found nothing. The upload thread
                    // then skips the upload because upUrl is empty.
                    Intent intent1 = new Intent(MainActivity.this, SelectActivity.class);
                    startActivityForResult(intent1, Config.TO_SELECT_PHOTO);
                    break;
                case Config.MESSAGE_PAY:
                    String pay_uri = (String) msg.obj;

                    try {
                        pay_uri = URLDecoder.decode(pay_uri, "UTF-8");
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }

                    LogUtil.e(pay_uri);

                    // Splitting on "=" pairs each key, found as the end of one piece, with the
                    // start of the next piece up to "&". For
                    // "c=cb&orderID=7&total_fee=1.00&subject=x" this gives the callback "cb",
                    // order "7", fee "1.00" and subject "x". The checks run in the order c, p,
                    // orderID, total_fee, subject.
                    if (pay_uri != null && pay_uri.contains("=")) {
                        String[] arrayString = pay_uri.split("=");
                        for (int i = 0; i < arrayString.length - 1; i++) {
                            if (arrayString[i].endsWith("c")) {
                                String[] arrayTwo = arrayString[i + 1].split("&");
                                payCallBackMethodName = arrayTwo[0];
                            } else if (arrayString[i].endsWith("p")) {

                            } else if (arrayString[i].endsWith("orderID")) {
                                String[] arrayTwo = arrayString[i + 1].split("&");
                                payOrderID = arrayTwo[0];
                            } else if (arrayString[i].endsWith("total_fee")) {
                                String[] arrayTwo = arrayString[i + 1].split("&");
                                payTotal_fee = arrayTwo[0];
                            } else if (arrayString[i].endsWith("subject")) {
                                String[] arrayTwo = arrayString[i + 1].split("&");
                                subject = arrayTwo[0];
                            }
                        }

                        LogUtil.e(payCallBackMethodName + "//" + payOrderID + "//" + payTotal_fee
                            + "//" + subject);

                        if (!(payCallBackMethodName == null || payCallBackMethodName.equals("")
                            || payOrderID == null || payOrderID.equals("") || payTotal_fee == null || payTotal_fee.equals(""))) {

                            // The listener gets the flipper, callback and order id so it can
                            // report the payment result back to the web page.
                            Pay pay = new Pay(MainActivity.this);
                            MyPayResultListener myPayResultListener = new MyPayResultListener();
                            myPayResultListener.setAnimationViewFlipper(viewFlipper);
                            myPayResultListener.setCallBackMethodName(payCallBackMethodName);
                            myPayResultListener.setOrderID(payOrderID);
                            pay.setPayResultListener(myPayResultListener);
                            pay.setPayMoney(payTotal_fee);
                            pay.setSubject(subject);
                            pay.performPay();
                        }
                    }

                default:
                    break;
            }
        }
    };

    /**
     * Gets or lazily creates the tab's root page, registers it with the flipper and caches it.
     * onPopToRoot then restores the tab-bar visibility before switching. The resolutely flag is
     * passed to changeTab.
     */
    private void showView(int checkedId, boolean resolutely) {
        WebPage webPage = webPages.get(checkedId);
        if (webPage == null) {
            webPage = WebPageCreator.newInstance(checkedId, this, commandHandler);
            viewFlipper.addTab(checkedId, webPage);
            webPages.put(checkedId, webPage);
            controlImageIconTitle(checkedId, webPage);
        }
        onPopToRoot();
        viewFlipper.changeTab(checkedId, resolutely);
    }

    /**
     * The location tab always hides the image icon title. The other tabs show it only while a
     * token is stored.
     */
    private void controlImageIconTitle(int checkedId, WebPage webPage) {
        if (checkedId == R.id.main_rb_location) {
            webPage.hideImageIconTitle();
        } else {
            final SharedPreferences sp = getSharedPreferences(Config.TOKEN_FILE, MODE_PRIVATE);
            final String token = sp.getString("token", "");
            if (StringUtil.isEmpty(token)) {
                webPage.hideImageIconTitle();
            } else {
                webPage.showImageIconTitle();
            }
        }
    }

    /**
     * The leading digits of part i of a dotted version, 0 when there are none: "2-beta" gives 2.
     */
    private static long versionPart(String[] parts, int i) {
        // The regex removes everything from the first non-digit onward. A missing part, or one
        // with no leading digits, counts as 0, so "1.2" and "1.2.0" compare equal.
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private void showUpdateDialog(VersionInfo versionInfo) {
        if (versionInfo == null || StringUtil.isEmpty(versionInfo.getAppVersion())) {
            return;
        }

        String[] currentVersion = versionName.split("\\.");
        String[] newVersion = versionInfo.getAppVersion().split("\\.");
        int compared = 0;
        // Parts are compared numerically from left to right until one differs. For example, "1.10"
        // against "1.9" stops at the second part, where 10 > 9, so the update is offered.
        for (int i = 0; compared == 0 && i < Math.max(currentVersion.length, newVersion.length); i++) {
            compared = Long.compare(versionPart(newVersion, i), versionPart(currentVersion, i));
        }

        // The dialog appears only when the server's version is strictly newer.
        if (compared <= 0) {
            return;
        }

        final String url = versionInfo.getDownLink();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.update_confirm);

        final String updateList = versionInfo.getUpdatelist();
        if (!StringUtil.isEmpty(updateList)) {
            View view = LayoutInflater.from(this).inflate(R.layout.version_update,
                null, true);
            TextView textView = (TextView) view.findViewById(R.id.version_update_tv);
            textView.setTextSize(15);
            textView.setText(updateList);
            builder.setView(view);

        }

        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The download is handed to this package's download service with a Downloadable
                // that carries the link and the app name. Without an SD card, only a toast is
                // shown.
                if (SystemUtil.isSDCardAvailable()) {
                    Downloadable downloadable = new Downloadable(url,
                        getString(R.string.app_name));
                    Intent intent = new Intent();
                    intent.setAction(Config.ACTION_SERVICE_DOWNLOAD);
                    intent.setPackage(getPackageName());
                    intent.putExtra(Config.ACTION_DOWNLOAD_APK, downloadable);
                    startService(intent);
                } else {
                    Toast.makeText(getBaseContext(), R.string.alert_no_sdcard,
                        Toast.LENGTH_LONG).show();
                }

            }
        });

        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    void updateUserLocation(BDLocation location) {
        double lat = location.getLatitude();
        double lon = location.getLongitude();

        // The latitude and longitude fill the first two placeholders of the configured URL. Any
        // request failure is only logged.
        String updateUrl = MessageFormat.format(Config.URL_UPDATE_LOCATION, lat, lon);

        try {
            HttpClientUtil.httpGet(updateUrl);
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }
    }

    /**
     * Called when the flipper returns to a root page and from showView. The tab bar comes back
     * only when a token is stored.
     */
    public void onPopToRoot() {

        final SharedPreferences sp = getSharedPreferences(Config.TOKEN_FILE, MODE_PRIVATE);
        final String token = sp.getString("token", "");
        if (StringUtil.isEmpty(token)) {
            tabBar.setVisibility(View.GONE);
        } else {
            tabBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sub pages take the full screen, so the tab bar is hidden whenever one is pushed.
     */
    public void onPushView() {
        tabBar.setVisibility(View.GONE);
    }

    private void requestUserId() {
        HttpRequestUtil.requestUserId(this, Config.getUrlHost() + "/user/myid",
            new HttpRequestUtil.OnRequestResultListener() {

                // On success the parsed id is saved as "userid", which stops later syncLoginInfo
                // calls from requesting it again. Failure and error are ignored.
                public void onRequestSuccessed(Object result) {
                    if (result != null) {
                        String userId = (String) result;
                        SharedPreferences sp = getSharedPreferences(Config.TOKEN_FILE,
                            MODE_PRIVATE);
                        SharedPreferences.Editor et = sp.edit();
                        et.putString("userid", userId);
                        et.commit();
                    }
                }

                public void onRequestFailed(int statusCode, Object result) {
                }

                public void onError() {
                }

                public Object parseData(String data) {
                    return ParseJsonUtil.parseUserId(data);
                }
            });
    }

    /**
     * Compares the hosts without regard to case. It is false when either URL has no host.
     */
    private boolean isAppHost(String url) {
        String host = Uri.parse(url).getHost();
        String appHost = Uri.parse(Config.getUrlHost()).getHost();
        return host != null && appHost != null && host.equalsIgnoreCase(appHost);
    }

    /**
     * Only in chat mode: finishes the activity and returns true so that callers skip their own
     * navigation.
     */
    private boolean closeCurrentActivity() {
        boolean closeResult = false;
        if (!StringUtil.isEmpty(from) && from.equals(IMStaticAttribute.START_MAIN_ACTIVITY_FROM_VALUE_1)) {
            finish();
            closeResult = true;
        }

        return closeResult;
    }

    @Override
    public void onBackPressed() {
        if (!closeCurrentActivity()) { // 从聊天页面跳过来时直接关闭，否则走原来策略
            // With more than one child in the flipper, back pops a page through the handler and
            // forgets any pending redirect. Otherwise the double press is needed to exit.
            if (viewFlipper.getChildCount() > 1) {
                Config.redirectUrl = "";
                commandHandler.sendEmptyMessage(Config.MESSAGE_TRIGGER_BACK);
            } else {
                if ((System.currentTimeMillis() - mExitTime) > 2000) {
                    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    mExitTime = System.currentTimeMillis();
                } else {
                    ActivityManagerUtils.getActivityManagerUtils().AppExit(this);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 2 from the error screen, request 1, pops the page when the tab has a sub
        // page. On a root page it instead reloads all roots and rebuilds the tab.
        if (resultCode == 2) {
            if (requestCode == 1) {
                if (viewFlipper.getControllerStack().get(
                    viewFlipper.getCurrentTag()).size() > 1) {
                    viewFlipper.popView(viewFlipper.getCurrentTag(), true);
                } else {
                    triggerReload();
                    showView(viewFlipper.getCurrentTag(), true);
                }
            }
        } else {
            if (resultCode == RESULT_OK && requestCode == Config.TO_SELECT_PHOTO) {
                if (data != null) {
                    String friendlyName = data.getStringExtra("photo_path");
                    final File file = new File(friendlyName);
                    // The loading dialog appears before the file check. If the file is missing,
                    // nothing sends MESSAGE_HIDE_LOADING here.
                    commandHandler.sendEmptyMessage(Config.MESSAGE_SHOW_LOADING);
                    if (file != null && file.exists()) {

                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                String upLoadResult = "";
                                if (!upUrl.equals("")) {
                                    SharedPreferences sp = getSharedPreferences(
                                        Config.TOKEN_FILE, MODE_PRIVATE);
                                    String token = sp.getString("token", "");
                                    if (!token.equals("")) {
                                        String str = "";
                                        // The token is joined with "?sign_token=", or with
                                        // "sign_token=" when upUrl already ends in "?".
                                        if (!upUrl.endsWith("?")) {
                                            str = "?sign_token=" + token;
                                        } else {
                                            str = "sign_token=" + token;
                                        }

                                        String target;
                                        if (upUrl.startsWith("http")) {
                                            target = upUrl;
                                        } else {
                                            target = Config.getUrlHost() + upUrl;
                                        }
                                        // The token is appended only when the target's host
                                        // matches the app host, so uploads to other hosts never
                                        // carry it.
                                        if (isAppHost(target)) {
                                            target = target + str;
                                        }
                                        upLoadResult = HttpClientUtil.upLoadFileImage(
                                            target, file);
                                        upUrl = "";
                                    }
                                }
                                // The result is sent even when no upload ran, as "", and the
                                // loading dialog is then hidden. Both messages are queued in this
                                // order.
                                Message message = new Message();
                                message.obj = upLoadResult;
                                message.what = Config.MESSAGE_PARSE_IMAGE_INFO;
                                commandHandler.sendMessage(message);
                                commandHandler.sendEmptyMessage(Config.MESSAGE_HIDE_LOADING);
                            }
                        }).start();
                        LogUtil.d(friendlyName);
                    }
                }
            }
        }
    }
}
