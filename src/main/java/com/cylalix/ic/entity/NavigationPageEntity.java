/*
 * Describes the start page. LogoActivity opens that page only when state is 0, and int fields
 * default to 0, so an entity whose state was never set counts as one to show.
 */
package com.cylalix.ic.entity;

public class NavigationPageEntity {

	private String id;
	private String description;
	private int seconds;
	private int state;
	private String imageUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getSeconds() {
		return seconds;
	}

	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
