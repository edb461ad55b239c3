/*
 * Stores a NavigationPageEntity and a guide-page flag in two private SharedPreferences files,
 * accessed through a singleton that is created lazily. Saving is a merge: seconds, url, id and
 * description are written only when the new value is set and differs from the stored one, but
 * state is always overwritten. Reading fills a new entity and uses a default for each key that was
 * never stored.
 */
package com.cylalix.ic.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cylalix.ic.entity.NavigationPageEntity;

/**
 * 类    名： PreferencesManager 
 *
 * 功能详述：SharedPreferences工具类，用于存取引导页信息
 */

public class PreferencesManager {

	private static final String NAVIGATION_PAGE_NAME = "navigation_page";
	private static final String GUIDE_PAGE_NAME = "guide_page";
	
	private Context context;
	
	private static PreferencesManager instance;
	
	/**
	 * Double-checked creation: the context from the first caller is kept for the life of the
	 * process, and ctx passed on later calls is ignored.
	 */
	public static PreferencesManager getInstance(Context ctx) {
		if (instance == null) {
			synchronized (PreferencesManager.class) {
				if (instance == null) {
					instance = new PreferencesManager(ctx);
				}
			}
		}
		return instance;
	}
	
	private PreferencesManager(Context ctx) {
		context = ctx;
	}

	/**
	 * Uses the context argument, not the stored field, to open the file.
	 */
	public void saveNavigationPageInfo(Context context, NavigationPageEntity mNavigationPageEntity, boolean imgDownload){
		if (mNavigationPageEntity != null) {
			SharedPreferences sp = context.getSharedPreferences(NAVIGATION_PAGE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// 获取秒
			int second = sp.getInt("second", 3);
			int seconds = mNavigationPageEntity.getSeconds();
			// 0 keeps the stored value; with nothing stored, a new value of 3 is also skipped,
			// because the read default is already 3.
			if (seconds != 0 && seconds != second ){
				editor.putInt("second", seconds);
			}
			// 获取URL
			String url = sp.getString("url", "");
			String imageUrl = mNavigationPageEntity.getImageUrl();
			
			// A new url is stored only when imgDownload is true and the url is non-empty and
			// differs from the stored one.
			if (imageUrl != null && !imageUrl.equals("") && !imageUrl.equals(url) && imgDownload) {
				editor.putString("url", imageUrl);
			}
			// 获取显示状态是否显示
			editor.putInt("state", mNavigationPageEntity.getState());
			// 获取id
			String storedId = sp.getString("id", "");
			String id = mNavigationPageEntity.getId();
			if (id != null && !id.equals("") && !id.equals(storedId)) {
				editor.putString("id", id);
			}
			
			String storedDescription = sp.getString("description", "");
			String description = mNavigationPageEntity.getDescription();
			if (description != null && !description.equals("") && !description.equals(storedDescription)) {
				editor.putString("description", description);
			}
			
			// commit writes synchronously, and every put above is applied in one batch.
			editor.commit();
		}
	}
	
	public NavigationPageEntity getNavigationPageInfo(){
		NavigationPageEntity mEntity = new NavigationPageEntity();
		
		SharedPreferences sp = context.getSharedPreferences(NAVIGATION_PAGE_NAME, Context.MODE_PRIVATE);
		// 获取秒
		int second = sp.getInt("second", 3);
		mEntity.setSeconds(second);
		// 获取URL
		String url = sp.getString("url", "");
		if(url.equals("")){
			// An empty or never-stored url gives the literal string "url" rather than "".
			mEntity.setImageUrl("url");
		}else{
			mEntity.setImageUrl(url);
		}
		// 获取状态
		int state = sp.getInt("state", 1);
		mEntity.setState(state);
		// 获取id、描述
		mEntity.setId(sp.getString("id", ""));
		mEntity.setDescription(sp.getString("description", ""));
		
		return mEntity;
	}
	
	public void saveGuidePageInfo(boolean isOpen){
		SharedPreferences sp = context.getSharedPreferences(GUIDE_PAGE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("isopen", isOpen);
		editor.commit();
	}
	
	public boolean getGuidePageInfo(){
		SharedPreferences sp = context.getSharedPreferences(GUIDE_PAGE_NAME, Context.MODE_PRIVATE);
		// Stays true until saveGuidePageInfo(false) has been called.
		return sp.getBoolean("isopen", true);
	}
}
