/*
 * One chat message as ChatActivity stores, shows and merges it. _id is the identity used to drop
 * duplicates and to delete. belong ties the row to the signed-in user, and owner and target are
 * the two ends of the message. send_at is a string, and the newest one goes back to the server as
 * a lower bound. is_last is false until set.
 */
package com.cylalix.ic.entity;

public class MessageInfo {

	private String _id;
	private String belong;
	private String content;
	private String content_type;
	private String owner;
	private String target;
	private String send_at;
	private String read_at;
	private boolean is_last;

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getBelong() {
		return belong;
	}

	public void setBelong(String belong) {
		this.belong = belong;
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

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getSend_at() {
		return send_at;
	}

	public void setSend_at(String send_at) {
		this.send_at = send_at;
	}

	public String getRead_at() {
		return read_at;
	}

	public void setRead_at(String read_at) {
		this.read_at = read_at;
	}

	public boolean isIs_last() {
		return is_last;
	}

	public void setIs_last(boolean is_last) {
		this.is_last = is_last;
	}
}
