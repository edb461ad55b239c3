/*
 * Plain holder for three menu lists. Each starts as an empty ArrayList, so a getter returns null
 * only if a setter stored null. A setter keeps the caller's list object itself, so later changes
 * to that list show here.
 */
package com.cylalix.ic.entity;

import java.util.ArrayList;
import java.util.List;

public class MenusInfo {

	private List<MenuInfo> menuInfoList1 = new ArrayList<MenuInfo>();
	private List<MenuInfo> menuInfoList2 = new ArrayList<MenuInfo>();
	private List<MenuInfo> menuInfoList3 = new ArrayList<MenuInfo>();

	public List<MenuInfo> getMenuInfoList1() {
		return menuInfoList1;
	}

	public void setMenuInfoList1(List<MenuInfo> menuInfoList1) {
		this.menuInfoList1 = menuInfoList1;
	}

	public List<MenuInfo> getMenuInfoList2() {
		return menuInfoList2;
	}

	public void setMenuInfoList2(List<MenuInfo> menuInfoList2) {
		this.menuInfoList2 = menuInfoList2;
	}

	public List<MenuInfo> getMenuInfoList3() {
		return menuInfoList3;
	}

	public void setMenuInfoList3(List<MenuInfo> menuInfoList3) {
		this.menuInfoList3 = menuInfoList3;
	}
}
