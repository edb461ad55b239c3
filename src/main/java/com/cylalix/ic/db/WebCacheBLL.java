/*
 * Stores and reads web-cache index entries by turning each WebCacheInfo into the url, mimetype,
 * sdcardpath and time columns of the index table. Every insert, update, delete, raw update and
 * lookup is handed to the SDCardDAL that this instance creates.
 */
package com.cylalix.ic.db;

import android.content.ContentValues;
import android.content.Context;

import com.cylalix.ic.entity.WebCacheInfo;

public class WebCacheBLL {
	private Context context;
	private SDCardDAL mSDCardDAL;
	
	public WebCacheBLL(Context context)
	{
		this.context = context;
		mSDCardDAL = new SDCardDAL(context);
	}
	
	public void insertData(WebCacheInfo mWebCacheInfo)
	{
		// The keys must match the index table's column names, and updateData builds the same four.
		ContentValues values = new ContentValues();
		values.put("url", mWebCacheInfo.getUrl());
		values.put("mimetype", mWebCacheInfo.getMimetype());
		values.put("sdcardpath", mWebCacheInfo.getSdcardpath());
		values.put("time", mWebCacheInfo.getTime());
		mSDCardDAL.insertData(SDCardDBHelper.INDEX_TABLE_NAME, values);
	}
	
	public void deleteData()
	{
		mSDCardDAL.deleteData(SDCardDBHelper.INDEX_TABLE_NAME, null, null);
	}
	
	public void deleteData(String where, String[] whereValue)
	{
		mSDCardDAL.deleteData(SDCardDBHelper.INDEX_TABLE_NAME, where, whereValue);
	}

	public void updateData(WebCacheInfo mWebCacheInfo, String where, String[] whereValue)
	{
		ContentValues values = new ContentValues();
		values.put("url", mWebCacheInfo.getUrl());
		values.put("mimetype", mWebCacheInfo.getMimetype());
		values.put("sdcardpath", mWebCacheInfo.getSdcardpath());
		values.put("time", mWebCacheInfo.getTime());
		mSDCardDAL.updateData(SDCardDBHelper.INDEX_TABLE_NAME, values, where, whereValue);
	}
	
	public void updateColumns(String columns, String where, String[] whereValue) {
		// The new value is not part of the statement text but sits behind the ?, so it must arrive
		// in whereValue along with any placeholders in where.
		String sql = "update cacheindex set " + columns + "=? where "
				+ where; // 组合 sql 更新语句
		mSDCardDAL.execSQL(sql, whereValue);
	}
	
	public WebCacheInfo queryOneData(String url)
	{
		return mSDCardDAL.queryOneData(SDCardDBHelper.INDEX_TABLE_NAME, url);
	}

}
