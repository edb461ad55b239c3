/*
 * Holds build-time settings shared across the app: the server host choice, fixed names, integer
 * message codes, broadcast action names, request URLs and two mutable static strings. The request
 * URLs are built once, when the class is initialised, by putting getUrlHost() in front of each
 * path. Because IS_DEBUG is a constant, switching hosts takes a rebuild, not a runtime change.
 */
package com.cylalix.ic.config;

public class Config {
    // 统一配置
    public final static boolean IS_DEBUG = false;

    private static final String URL_HOST_DEBUG = "http://debug-host.example";
    private static final String URL_HOST = "http://app-host.example";

    public static final String packageName = "com.cylalix.ic";
    public static final String APP_NAME = "icommunity";
    public static final String TOKEN_FILE = "token_file";

    public static final String URL_UPDATE = "http://update-host.example/service/v1/CheckVersion?AppType=com.cylalix.el.adsp";
    public static final int MAXBUFFER = 2048;            // 1024、2048

    /**
     * Message codes run from 0 to 17 with no gaps or repeats. A new code needs a value outside
     * that range so it cannot be mistaken for an existing one.
     */
    public static final int MESSAGE_SHOW_LOADING = 0;
    public static final int MESSAGE_HIDE_LOADING = 1;
    public static final int MESSAGE_SHOW_IMAGES = 2;
    public static final int MESSAGE_UPLOAD_IMAGES = 3;
    public static final int MESSAGE_GO_BACK = 4;
    public static final int MESSAGE_GO_SIGNED = 5;
    public static final int MESSAGE_GO_DESTROY = 6;
    public static final int MESSAGE_OPEN_SUB_PAGE = 7;
    public static final int MESSAGE_POP_SUB_PAGE = 8;
    public static final int MESSAGE_TRIGGER_RELOAD = 9;
    public static final int MESSAGE_PAGE_LOADED = 10;
    public static final int MESSAGE_TRIGGER_BACK = 11;
    public static final int MESSAGE_GET_LOCATION = 12;
    public static final int MESSAGE_404_ERROR = 13;
    public static final int MESSAGE_GO_SIGNIN = 14;
    public static final int MESSAGE_TRIGGER_CLOSE = 15;
    public static final int MESSAGE_PARSE_IMAGE_INFO = 16;
    public static final int MESSAGE_PAY = 17;

    /**
     * Prefix shared by the action names below. For example, ACTION_DOWNLOAD_APK becomes
     * "com_cylalix_ic_action_download_apk".
     */
    private static final String actionPreName = "com_cylalix_ic";
    public static final String ACTION_DOWNLOAD_APK = actionPreName + "_action_download_apk";
    public static final String ACTION_SERVICE_DOWNLOAD = actionPreName + "_dev_action_service_download";
    public static final String ACTION_SERVICE_STOP_DOWNLOAD = actionPreName + "_action_service_stop_download";

    /**
     * The {0} and {1} placeholders for latitude and longitude stay literal in this string, so the
     * code that uses it must substitute them.
     */
    public static final String URL_UPDATE_LOCATION = getUrlHost() + "/user/location?lat={0}&lon={1}";
    public static final String URL_BDPUSH_BIND = getUrlHost() + "/user/update_token";
    public static final String URL_NAVIGATION_PAGE_PHONE = getUrlHost() + "/startpage?t=1";
    public static final String URL_NAVIGATION_PAGE_PAD = getUrlHost() + "/startpage?t=2";

    // 消息推送相关
    public static String msg_targetId = "";
    /**
     * Like msg_targetId above, this is a mutable value shared by every caller in the process, and
     * it starts as an empty string.
     */
    public static String redirectUrl = "";

    public static final int TO_SELECT_PHOTO = 3;
    protected static final int TO_UPLOAD_FILE = 1;
    protected static final int UPLOAD_FILE_DONE = 2;  // 上传服务
    private static final int UPLOAD_INIT_PROCESS = 4;
    private static final int UPLOAD_IN_PROCESS = 5;

    /**
     * With IS_DEBUG false this returns URL_HOST. The URL constants above call it during class
     * initialisation, so they keep whichever host it returned then.
     */
    public static String getUrlHost() {
        if (IS_DEBUG)
            return URL_HOST_DEBUG;
        return URL_HOST;
    }
}
