/*
 * Adapter for a spinner over a MenuInfo list: each row shows only its entry's name, and the item
 * id is the position.
 */
package com.cylalix.ic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylalix.ic.entity.MenuInfo;

import java.util.List;

/**
 * Spinner rows: each shows the name of its MenuInfo.
 */
public class MenuAdapter extends BaseAdapter {

	private Context context;
	private List<MenuInfo> list;

	public MenuAdapter(Context context, List<MenuInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is kept and only its text is reset; the cast holds because the root of
		// the platform's simple_spinner_dropdown_item layout is a TextView.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					android.R.layout.simple_spinner_dropdown_item, parent, false);
		}
		((TextView) convertView).setText(list.get(position).getName());
		return convertView;
	}
}
