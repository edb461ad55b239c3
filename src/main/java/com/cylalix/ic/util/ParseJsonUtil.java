/*
 * Static helpers that turn JSON response strings into entity objects, one method per response
 * layout; they keep no state, so they can be called in any order. Each method builds a new object
 * or list and reads fields mostly with org.json opt getters, which return "", 0, false or null for
 * a missing key instead of throwing. Each catches JSONException and prints the trace, but what
 * comes back on failure differs: null for some, an empty or partly filled result for others, and
 * false for the delete check. The two message-list parsers read a top-level "items" array, while
 * the others read their own top-level keys.
 */
package com.cylalix.ic.util;

import com.cylalix.ic.entity.ImageBackInfo;
import com.cylalix.ic.entity.MenuInfo;
import com.cylalix.ic.entity.MenusInfo;
import com.cylalix.ic.entity.MessageInfo;
import com.cylalix.ic.entity.MessageListInfo;
import com.cylalix.ic.entity.NavigationPageEntity;
import com.cylalix.ic.entity.VersionInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseJsonUtil {

	/** 版本更新数据解析开始 */
	public static VersionInfo parseVersionInfo(String jsonData) {
		VersionInfo versionInfo = null;

		try {

			// Created before parsing, so valid JSON without a "ServiceResponse" object still
			// returns a VersionInfo whose fields were never set; the catch resets it to null only
			// when the text itself cannot be parsed.
			versionInfo = new VersionInfo();
			JSONObject jb = new JSONObject(jsonData).optJSONObject("ServiceResponse");
			if (jb != null) {

				versionInfo.setMsgType(jb.optString("MsgType"));
				versionInfo.setAppVersion(jb.optString("appVersion"));
				versionInfo.setDownLink(jb.optString("downLink"));
				versionInfo.setIsChange(jb.optString("isChange"));
				versionInfo.setUpdatelist(jb.optString("updatelist"));
			}

		} catch (JSONException e) {

			e.printStackTrace();
			versionInfo = null;
		}

		return versionInfo;
	}
	/** 版本更新数据解析结束 */
	
	/** 消息列表数据解析开始 */
	public static List<MessageListInfo> parseMessageList(String jsonData) {

		// Returned even on failure: a missing or non-array "items" throws before the loop and
		// gives an empty list, and an element that is not an object stops the loop but keeps the
		// entries added before it.
		List<MessageListInfo> list = new ArrayList<MessageListInfo>();

		try {

			JSONObject jsonObject = new JSONObject(jsonData);
			JSONArray jsonArray = jsonObject.getJSONArray("items");
			int len = jsonArray.length();
			for (int i = 0; i < len; i++) {

				MessageListInfo messageListInfo = new MessageListInfo();
				JSONObject job = jsonArray.getJSONObject(i);
				messageListInfo.set_id(job.optString("_id"));
				messageListInfo.setContent(job.optString("content"));
				messageListInfo.setContent_type(job.optString("content_type"));
				messageListInfo.setSend_at(job.optString("send_at"));
				messageListInfo.setSender_id(job.optString("sender_id"));
				messageListInfo.setNickname(job.optString("nickname"));
				// optInt gives 0 when the key is absent or not a number, so the stored string is
				// then "0"; a value of 5 is stored as "5".
				int un_read_count = job.optInt("un_read_count");
				messageListInfo.setUn_read_count(String.valueOf(un_read_count));
				list.add(messageListInfo);
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}

		return list;
	}
	/** 消息列表数据解析结束 */

	/** 消息记录数据解析开始 */
	public static List<MessageInfo> parseMessageRecord(String jsonData) {

		List<MessageInfo> list = new ArrayList<MessageInfo>();

		try {

			JSONObject jsonObject = new JSONObject(jsonData);
			JSONArray jsonArray = jsonObject.getJSONArray("items");
			int len = jsonArray.length();
			// Walks the array from its last element to its first, so items [a, b, c] come back as
			// [c, b, a]; if an element fails, the entries taken from higher indices stay in the
			// list.
			for (int i = len - 1; i >= 0; i--) {

				MessageInfo messageInfo = new MessageInfo();
				JSONObject job = jsonArray.getJSONObject(i);
				messageInfo.set_id(job.optString("_id"));
				messageInfo.setBelong(job.optString("belong"));
				messageInfo.setContent(job.optString("content"));
				messageInfo.setContent_type(job.optString("content_type"));
				messageInfo.setOwner(job.optString("owner"));
				messageInfo.setTarget(job.optString("target"));
				messageInfo.setSend_at(job.optString("send_at"));
				messageInfo.setRead_at(job.optString("read_at"));
				messageInfo.setIs_last(job.optBoolean("is_last"));
				list.add(messageInfo);
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}

		return list;
	}
	/** 消息记录数据解析结束 */

	/** 发送消息数据解析开始 */
	public static MessageInfo parseSendMessage(String jsonData) {

		MessageInfo messageInfo = null;

		try {

			JSONObject jsonObject = new JSONObject(jsonData);
			// optBoolean is false when "ok" is absent, so a response without that key returns null
			// just like a reported failure.
			boolean ok = jsonObject.optBoolean("ok");
			if (ok) {

				messageInfo = new MessageInfo();
				JSONObject job = jsonObject.optJSONObject("msg");
				messageInfo.set_id(job.optString("_id"));
				messageInfo.setBelong(job.optString("belong"));
				messageInfo.setContent(job.optString("content"));
				messageInfo.setContent_type(job.optString("content_type"));
				messageInfo.setOwner(job.optString("owner"));
				messageInfo.setTarget(job.optString("target"));
				messageInfo.setSend_at(job.optString("send_at"));
				messageInfo.setRead_at(job.optString("read_at"));
				messageInfo.setIs_last(job.optBoolean("is_last"));
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}

		return messageInfo;
	}
	/** 发送消息数据解析结束 */
	
	/** 上传图片数据解析开始 */
	public static ImageBackInfo parseUploadImage(String jsonData) {

		ImageBackInfo imageBackInfo = null;

		try {

			// Non-null for any valid JSON, even when "ok" is false; the caller has to check the
			// success flag, and null means only that the text could not be parsed.
			imageBackInfo = new ImageBackInfo();
			JSONObject jsonObject = new JSONObject(jsonData);
			imageBackInfo.setSucced(jsonObject.optBoolean("ok"));
			imageBackInfo.setMid(jsonObject.optString("mid"));
			imageBackInfo.setExt(jsonObject.optString("ext"));

		} catch (JSONException e) {

			e.printStackTrace();
			imageBackInfo = null;
		}

		return imageBackInfo;
	}
	/** 上传图片数据解析结束 */
	
	/** 删除消息数据解析开始 */
	public static boolean parseDeleteMessage(String jsonData) {

		// False covers three cases: the server reported failure, "ok" is missing, or the text is
		// not valid JSON.
		boolean isSuccessed = false;

		try {

			JSONObject jsonObject = new JSONObject(jsonData);
			isSuccessed = jsonObject.optBoolean("ok");

		} catch (JSONException e) {

			e.printStackTrace();
		}

		return isSuccessed;
	}
	/** 删除消息数据解析结束 */

	/** 菜单数据解析开始 */
	public static MenusInfo parseMenu(String jsonData) {

		// Always non-null. The three lists are set in order, so a failure in a later block (a
		// missing array or an element that is no object) leaves the earlier lists filled and the
		// later ones at their initial state, empty.
		MenusInfo menusInfo = new MenusInfo();

		try {

			JSONObject jsonObject = new JSONObject(jsonData);
			// 解析一级菜单及其数据开始
			JSONArray menu1_array = jsonObject.getJSONArray("menu1");
			List<MenuInfo> menu1_list = new ArrayList<MenuInfo>();
			int menu1_len = menu1_array.length();
			for (int i = 0; i < menu1_len; i++) {

				MenuInfo menuInfo = new MenuInfo();
				JSONObject jb1 = menu1_array.getJSONObject(i);

				menuInfo.setName(jb1.optString("name"));
				menuInfo.setKey(jb1.optString("key"));

				menu1_list.add(menuInfo);
			}
			// The list is attached only after its loop completes, so if one element of a level
			// fails, that whole level is left out, not just the failing element.
			menusInfo.setMenuInfoList1(menu1_list);
			// 解析一级菜单及其数据结束
			// 解析二级菜单及其数据开始
			JSONArray menu2_array = jsonObject.getJSONArray("menu2");
			List<MenuInfo> menu2_list = new ArrayList<MenuInfo>();
			int menu2_len = menu2_array.length();
			for (int i = 0; i < menu2_len; i++) {

				MenuInfo menuInfo = new MenuInfo();
				JSONObject jb1 = menu2_array.getJSONObject(i);

				menuInfo.setName(jb1.optString("name"));
				menuInfo.setKey(jb1.optString("key"));

				menu2_list.add(menuInfo);
			}
			menusInfo.setMenuInfoList2(menu2_list);
			// 解析二级菜单及其数据结束
			// 解析三级菜单及其数据开始
			JSONArray menu3_array = jsonObject.getJSONArray("menu3");
			List<MenuInfo> menu3_list = new ArrayList<MenuInfo>();
			int menu3_len = menu3_array.length();
			for (int i = 0; i < menu3_len; i++) {

				MenuInfo menuInfo = new MenuInfo();
				JSONObject jb1 = menu3_array.getJSONObject(i);

				menuInfo.setName(jb1.optString("name"));
				menuInfo.setKey(jb1.optString("key"));

				menu3_list.add(menuInfo);
			}
			menusInfo.setMenuInfoList3(menu3_list);
			// 解析三级菜单及其数据结束

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return menusInfo;
	}
	/** 菜单数据解析结束 */

	/** 注册获取用户Id解析开始 */
	public static String parseUserId(String jsonData) {

		String userId = null;

		try {

			JSONObject jsonObject = new JSONObject(jsonData);
			boolean isOk = jsonObject.optBoolean("ok");
			// The id is returned only when "ok" is true and "_id" passes StringUtil.isEmpty; a
			// missing "_id" reads as "" through optString, so in every other case the result is
			// null.
			if (isOk) {
				String s = jsonObject.optString("_id");
				if (!StringUtil.isEmpty(s)) {
					userId = s;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return userId;
	}
	/** 注册获取用户Id解析结束 */
	
	/** 更新引导页解析开始 */
	public static NavigationPageEntity parseNavigationPage(String jsonData) {
		
		try {
			JSONObject jo = new JSONObject(jsonData);
			// Unlike the other parsers, getBoolean throws when "ok" is missing or not a boolean,
			// so such a response falls through the catch and returns null.
			boolean ok = jo.getBoolean("ok");
			if (ok) {
				NavigationPageEntity mNavigationPageEntity = new NavigationPageEntity();
				JSONObject jo1 = jo.optJSONObject("data");
				if (jo1 != null) {
					mNavigationPageEntity.setId(jo1.optString("id"));
					mNavigationPageEntity.setDescription(jo1.optString("description"));
					// A missing "delay" gives 0, which PreferencesManager.saveNavigationPageInfo
					// treats as "keep the stored seconds".
					mNavigationPageEntity.setSeconds(jo1.optInt("delay"));
					boolean show = jo1.optBoolean("show");
					// State 0 means show and 1 means hide; a missing "show" reads as false and
					// therefore gives 1.
					if (show) {
						mNavigationPageEntity.setState(0);
					} else {
						mNavigationPageEntity.setState(1);
					}
					mNavigationPageEntity.setImageUrl(jo1.optString("url"));
				} else {
					// Without a "data" object the entity has null strings, 0 seconds and state 1,
					// so saveNavigationPageInfo keeps its stored id, description, url and seconds
					// and updates only the state.
					mNavigationPageEntity.setId(null);
					mNavigationPageEntity.setDescription(null);
					mNavigationPageEntity.setSeconds(0);
					mNavigationPageEntity.setState(1);
					mNavigationPageEntity.setImageUrl(null);
				}
				return mNavigationPageEntity;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached when "ok" is false or when parsing throws.
		return null;
	}
	/** 更新引导页解析结束 */
}
