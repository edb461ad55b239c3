/*
 * Builds WebPage views for the app, either from a given URL or from a tab's radio-button id. The
 * id form maps each tab to a path on the configured host and either hides the page's left button
 * or sets a tab-specific icon on it. Each call creates a new WebPage from the given context and
 * handler, with null as its third argument.
 */
package com.cylalix.ic.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.cylalix.ic.R;
import com.cylalix.ic.config.Config;
import com.cylalix.ic.util.SystemUtil;

/**
 * 按照不同的参数，创建不同的 webview
 */

public class WebPageCreator {
    /**
     * Uses the url exactly as given and leaves the left button as the WebPage sets it by default.
     */
    public static WebPage newInstance(String url, Context context, Handler handler) {
        WebPage webpage = new WebPage(context, handler, null);
        webpage.setUrl(url);
        return webpage;
    }

    public static WebPage newInstance(int id, Context context, Handler handler) {
        WebPage webpage = new WebPage(context, handler, null);
        // An id that matches no case returns a page with no URL set and its left button unchanged.
        switch (id) {
            case R.id.main_rb_main:
                webpage.setUrl(Config.getUrlHost() + "/newIndex");
                webpage.hideLeftBtn();
                break;
            case R.id.main_rb_location:
                // Reads the saved token from private preferences; if none is stored, the URL ends
                // with an empty sign_token value.
                SharedPreferences sp = context.getSharedPreferences(Config.TOKEN_FILE, Context.MODE_PRIVATE);
                String _token = sp.getString("token", "");
                String deviceId = SystemUtil.getDeviceId(context);
                webpage.setUrl(Config.getUrlHost() + "/dynamic?deviceid=" + deviceId + "&sign_token=" + _token);
                // Passes the tab's own id together with the search icon.
                webpage.setLeftBtn(R.id.main_rb_location, R.drawable.btn_search);
                break;
            case R.id.main_rb_member:
                webpage.setUrl(Config.getUrlHost() + "/member");
                // Same pattern as the location tab, here with the share icon.
                webpage.setLeftBtn(R.id.main_rb_member, R.drawable.btn_share);
                break;
            case R.id.main_rb_service:
                webpage.setUrl(Config.getUrlHost() + "/service");
                webpage.hideLeftBtn();
                break;
            case R.id.main_rb_shopping:
                webpage.setUrl(Config.getUrlHost() + "/shopping");
                webpage.hideLeftBtn();
                break;
        }
        return webpage;
    }
}
