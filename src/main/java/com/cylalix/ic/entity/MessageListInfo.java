/*
 * One row of the conversation list. It is Serializable because ChatActivity receives it as an
 * intent extra and reads sender_id as the chat partner and nickname as the title. Every field, the
 * unread count included, is a string. serialVersionUID is fixed at 1, so a serialized copy stays
 * readable while the fields stay compatible.
 */
package com.cylalix.ic.entity;

import java.io.Serializable;

public class MessageListInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String _id;
	private String content;
	private String content_type;
	private String send_at;
	private String sender_id;
	private String nickname;
	private String un_read_count;

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent_type() {
		return content_type;
	}

	public void setContent_type(String content_type) {
		this.content_type = content_type;
	}

	public String getSend_at() {
		return send_at;
	}

	public void setSend_at(String send_at) {
		this.send_at = send_at;
	}

	public String getSender_id() {
		return sender_id;
	}

	public void setSender_id(String sender_id) {
		this.sender_id = sender_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUn_read_count() {
		return un_read_count;
	}

	public void setUn_read_count(String un_read_count) {
		this.un_read_count = un_read_count;
	}
}
