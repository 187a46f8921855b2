/*
 * Adapts two parallel string arrays for a popup list. data gives each row's text, and dataID gives
 * the value that getSendId returns for the same position. Rows are inflated from poplist_item and
 * keep a ViewHolder in their tag. data is null until setData runs, so setData must come before the
 * list asks for getCount. setData does not notify, so the caller must refresh the list.
 */
package com.selmelia.sessionroomlibrary.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selmelia.sessionroomlibrary.R;

public class ListpopupAdapter extends BaseAdapter {


	private Context context;

	private LayoutInflater layoutInflater;
	String[] data;
	String[] dataID;
	private boolean isDemo = false;

	public ListpopupAdapter(Context context) {
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	public void setData(String[] data, String[] dataID) {
		this.data = data;
		this.dataID = dataID;
	}

	public String getSendId(int position){
		// dataID needs at least as many entries as data, or this throws for the last rows.
		return  dataID[position];
	}

	@Override
	public int getCount() {
		return data.length;
	}

	@Override
	public String getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListpopupAdapter$ViewHolder viewHolder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.poplist_item, parent, false);
			viewHolder = new ListpopupAdapter$ViewHolder();
			viewHolder.textView = ((TextView) convertView.findViewById(R.id.textView));
			// The grey colour is applied only when a row is first inflated; recycled rows keep the
			// colour they had. setIsDemo therefore has to be called before the rows are first
			// shown.
			if(isDemo){
				viewHolder.textView.setTextColor(Color.parseColor("#D0D0D0"));
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ListpopupAdapter$ViewHolder) convertView.getTag();
		}
		viewHolder.textView.setText(getItem(position));
		return convertView;
	}


	public void setIsDemo(boolean isDemo) {
		this.isDemo = isDemo;
	}



}
