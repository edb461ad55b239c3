/*
 * Static helpers that query Android system services for device identity, network state, running
 * services, storage and launcher shortcuts. When the class loads, a static block runs the "mount"
 * command and keeps one mount point as the extended storage path, which getExtendedStoragePath
 * later returns unchanged. isNetworkAvailable combines the Wi‑Fi and mobile checks. addShortcut
 * consults hasCreatedShortcut first, so an existing launcher entry titled with the app name
 * suppresses the broadcast.
 */
package com.cylalix.ic.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.telephony.TelephonyManager;

import com.cylalix.ic.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SystemUtil {

	/**
	 * Stays empty unless the static block finds at least two candidate mount points; only that
	 * block writes it.
	 */
	private static String EXTENDED_STORAGE_PATH = "";
	
	static{
		//获取外部扩展储存路径
		try {
            // Each output line of "mount" is scanned in turn; lines containing "secure" or "asec"
            // are skipped before the "fat" and "fuse" tests, so such mounts never become
            // candidates even when they also match.
            Process process = Runtime.getRuntime().exec("mount");
            InputStream is = process.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            String mount = "";
            BufferedReader br = new BufferedReader(isr);
            String line = null;
            while ((line = br.readLine()) != null) {
                if (line.contains("secure")) continue;
                if (line.contains("asec")) continue;
                if (line.contains("fat")) {
                    // The second space-separated column is the mount point; matches are joined
                    // with single spaces, so "/mnt/sdcard" then "/mnt/extsd" give "/mnt/sdcard
                    // /mnt/extsd".
                    String[] columns = line.split(" ");
                    if (columns != null && columns.length > 1) {
                        if(mount.equals("")){
                        	mount = mount.concat(columns[1]);
                        }
                        else{
                            mount = mount.concat(" "+columns[1]);
                        }
                    }
                }
                else if (line.contains("fuse")) {
                    String[] columns = line.split(" ");
                    if(mount.equals("")){
                    	mount = mount.concat(columns[1]);
                    }
                    else{
                        mount = mount.concat(" "+columns[1]);
                    }
                }
            }
            br.close();
            process.destroy();
            // Only the second collected path is kept: "/mnt/sdcard /mnt/extsd" yields
            // "/mnt/extsd", while a single path leaves the field empty.
            if(!mount.equals("")&&mount.contains(" ")){
            	EXTENDED_STORAGE_PATH = mount.split(" ")[1];
            }
        } catch (Exception e) {
            LogUtil.e(e.toString(),e);
        }
	}
	
	public static boolean isServiceRunning(Context context,String serviceName){
		boolean result = false;
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Matching is on each running service's full class name, so serviceName must be fully
		// qualified; Integer.MAX_VALUE asks for every running service.
		for(ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)){
			if(serviceName.equals(info.service.getClassName())){
				result = true;
				break;
			}
		}
		return result;
	}
	
	public static String getDeviceId(Context context){
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns the telephony device id as reported; getImei passes the same value through
        // StringUtil.null2default with "unKnown".
        return tm.getDeviceId();
	}
	
	/**
	 * start a process by ProcessBuilder class and destroy it right after it has started
	 * @param dstArray command and its arguments
	 */
	public static void exec(String[] dstArray){
		ProcessBuilder builder = new ProcessBuilder(dstArray);
		Process proc = null;
		try{
			// Start failures are logged rather than thrown, and the finally block destroys any
			// started process right away, so callers get no exit status or output.
			proc = builder.start();
			if (null == proc) {
				return;
			}
		}catch(Exception e){
			LogUtil.e(e.toString(),e);
		}finally{
			if(null != proc){
				proc.destroy();
			}
		}
	}
	
	public static boolean isGPRSAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A device with no mobile radio has no such network info.
		NetworkInfo mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		State state = mobile == null ? null : mobile.getState();
		return state == State.CONNECTED || state == State.CONNECTING;
	}

	public static boolean isWifiAvailable(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		State state = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();
		// Only CONNECTED and CONNECTING count; DISCONNECTED, SUSPENDED and the other states give
		// false.
		return state == State.CONNECTED || state == State.CONNECTING;
	}

	public static boolean isNetworkAvailable(Context context) {
		// Wi‑Fi is checked first; the mobile check runs only when Wi‑Fi is neither connected nor
		// connecting.
		return isWifiAvailable(context)||isGPRSAvailable(context);
	}
    
	public static boolean hasCreatedShortcut(Context context) {
		boolean isInstallShortcut=false;
		final ContentResolver cr = context.getContentResolver();
		String authority = "com.android.launcher.settings";
		// Queries the launcher's favorites provider for rows whose title equals the app name; a
		// null cursor, as when no provider answers for that authority, counts as no shortcut.
		final Uri CONTENT_URI = Uri.parse("content://" + authority + "/favorites?notify=true");
		Cursor c = cr.query(CONTENT_URI, new String[] { "title","iconResource" }, "title=?",new String[] {context.getString(R.string.app_name)}, null);
		if (c != null && c.getCount() > 0) {
			isInstallShortcut=true;
		}
		// The cursor is closed in both outcomes before returning.
		if (c != null) {
			c.close();
		}
		return isInstallShortcut;
	}
    
	public static void addShortcut(Context context) {
		if(!hasCreatedShortcut(context)){
			  // The shortcut opens the component named by the package name plus
			  // ".activity.MainActivity" with ACTION_MAIN, labelled with app_name and drawn with
			  // ic_launcher; "duplicate" false asks the launcher not to add a second copy.
			  Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			  shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,context.getString(R.string.app_name));  
			  shortcut.putExtra("duplicate", false);
			  ComponentName comp=new ComponentName(context, context.getPackageName()+".activity.MainActivity");
			  shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_MAIN).setComponent(comp));  
			  Parcelable icon = Intent.ShortcutIconResource.fromContext(context,R.drawable.ic_launcher);  
			  shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
			  context.sendBroadcast(shortcut);
		}
	}

	public static boolean isSDCardAvailable() {
		boolean isSDCardAvailable = false;
		String status = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; a read-only mount and every other state give false.
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			isSDCardAvailable = true;
		}
		return isSDCardAvailable;
	}

	public static String getExternalStoragePath() {
		// The primary external storage directory, returned whether or not it is mounted;
		// isSDCardAvailable is the separate check.
		return Environment.getExternalStorageDirectory().toString();
	}

	public static String getExtendedStoragePath() {
		return EXTENDED_STORAGE_PATH;
	}

	public static String getImei(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return StringUtil.null2default(tm.getDeviceId(), "unKnown");
	}
	
	public static String getDevice() {
		return Build.DEVICE;
	}
	
	public static int getSystemVersion() {
		return Build.VERSION.SDK_INT;
	}
	
	public static boolean is2or3G(Context context) {
		boolean result = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivityManager != null){
            NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
    		String extraInfo = "";
            if(mobNetInfo != null){
            	extraInfo = mobNetInfo.getExtraInfo();
            }
    		// True needs an active network that is available, connected and not Wi‑Fi, plus a
    		// mobile extra info of exactly "3gwap" or "cmwap"; the extra info comes from the
    		// mobile network's info, not the active one, and null gives false.
    		if (activeNetInfo != null && activeNetInfo.isAvailable() && activeNetInfo.isConnected()) {
    			if (activeNetInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                    // 2/3G网络已连接
    				if (extraInfo != null && (extraInfo.equals("3gwap") || extraInfo.equals("cmwap"))) {
    					result = true;
    				}
    			}
    		}
        }
        return result;
    }
}
