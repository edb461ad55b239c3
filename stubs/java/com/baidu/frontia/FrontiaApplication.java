/*
 * Stand-in for the Baidu Frontia SDK's application class (the SDK is not to be had here): a plain
 * Application, which is all that the app's own application class needs from it.
 */
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
