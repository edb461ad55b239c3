/*
 * Fetches the navigation page description and caches its image. IntentService handles each intent
 * on a worker thread, one at a time. The URL in the "requesturl" extra is requested and a 200 body
 * is parsed into a NavigationPageEntity. When the entity has an image path, the image is saved
 * through ImageCache, and the entity is stored through PreferencesManager together with the save
 * result.
 */
package com.cylalix.ic.service;

import android.app.IntentService;
import android.content.Intent;

import com.cylalix.ic.config.Config;
import com.cylalix.ic.entity.NavigationPageEntity;
import com.cylalix.ic.network.HttpClientUtil;
import com.cylalix.ic.util.ImageCache;
import com.cylalix.ic.util.ParseJsonUtil;
import com.cylalix.ic.util.PreferencesManager;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class DownLoadImageService extends IntentService {
	
	public DownLoadImageService(){
		super("DownLoadImageService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null){
			String url = intent.getStringExtra("requesturl");
			if(url != null){
				NavigationPageEntity mNavigationPageEntity = requestNavigationPage(url);
				if(mNavigationPageEntity != null){
					String imgUrl = mNavigationPageEntity.getImageUrl();
					// Without an image the entity is still stored, flagged as not saved.
					if(imgUrl == null){
						PreferencesManager.getInstance(this).saveNavigationPageInfo(this, mNavigationPageEntity, false);
					}else{
						// The path is joined to the host with exactly one slash: "/a.png" and
						// "a.png" both become host + "/a.png".
						if(imgUrl.startsWith("/")){
							imgUrl = Config.getUrlHost() + imgUrl;
						}else{
							imgUrl = Config.getUrlHost() + "/" + imgUrl;
						}
						//排除未保存成功
						boolean saved = ImageCache.save(imgUrl, this);
						//只是做标记
						PreferencesManager.getInstance(this).saveNavigationPageInfo(this, mNavigationPageEntity, saved);
					}
				}
			}
		}
	}

	/**
	 * Returns null for a null response, a non-200 status, an I/O error while reading the body, or
	 * a body that does not parse, so the caller stores nothing in those cases.
	 */
	private NavigationPageEntity requestNavigationPage(String uri) {
		HttpResponse httpResponse = HttpClientUtil.httpGet(uri);
		if (httpResponse != null) {
			try {
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(httpResponse.getEntity());
					NavigationPageEntity mNavigationPageEntity = ParseJsonUtil.parseNavigationPage(result);
					if(mNavigationPageEntity != null){
						return mNavigationPageEntity;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
}
