/*
 * Lists pending help notices, each with yes, passably and no buttons. addData appends to a Vector
 * without notifying. getView appends the help_done string to each message and tags all three
 * buttons with that row's NoticeData. onClick reads the tag back, sends helpMsgDoneConfirmed with
 * the status that matches the button's id, removes the notice, redraws the list and calls
 * toolbar.clearNotice.
 */
package com.selmelia.sessionroomlibrary.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.selmelia.sessionroomlibrary.R;
import com.selmelia.sessionroommodule.Connection;

import java.util.Vector;

public class NoticeAdapter extends BaseAdapter implements View.OnClickListener{
	SessionToolBar toolbar;
	private Context context;
	private LayoutInflater layoutInflater;
	Connection connection;
	Vector<NoticeAdapter$NoticeData> noticeDataVector ;


	public NoticeAdapter(SessionToolBar toolbar, Context context,Connection connection) {
		this.toolbar =  toolbar;
		this.context = context;
		this.connection=connection;
		layoutInflater = LayoutInflater.from(context);
		noticeDataVector = new Vector<>();
	}

	/**
	 * Does not call notifyDataSetChanged, so the caller has to refresh the list for the new notice
	 * to appear.
	 */
	public void addData(String msgId ,String msg) {
		NoticeAdapter$NoticeData temp = new NoticeAdapter$NoticeData(this);
		temp.msgId = msgId;
		temp.msg = msg;
		noticeDataVector.add(temp);


	}


	@Override
	public int getCount() {
		return noticeDataVector.size();
	}

	@Override
	public Object getItem(int position) {
		return noticeDataVector.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoticeAdapter$ViewHolder viewHolder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.notice_item, parent, false);
			viewHolder = new NoticeAdapter$ViewHolder();
			viewHolder.textView = ((TextView) convertView.findViewById(R.id.textView));
			viewHolder.yesButton = ((Button) convertView.findViewById(R.id.yesButton));
			viewHolder.passablyButton = ((Button) convertView.findViewById(R.id.passablyButton));
			viewHolder.noButton = ((Button) convertView.findViewById(R.id.noButton));
			// The listeners are set once per inflated row; every button reports to this adapter,
			// which tells them apart by view id.
			viewHolder.yesButton.setOnClickListener(this);
			viewHolder.passablyButton.setOnClickListener(this);
			viewHolder.noButton.setOnClickListener(this);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (NoticeAdapter$ViewHolder) convertView.getTag();

		}


		NoticeAdapter$NoticeData temp = noticeDataVector.get(position);
		String msg = temp.msg +  context.getString(R.string.help_done);
		viewHolder.textView.setText(msg);
		// The tags are reset on every bind, so buttons in a recycled row act on the notice now
		// shown in that row, not on an earlier one.
		viewHolder.yesButton.setTag(temp);
		viewHolder.passablyButton.setTag(temp);
		viewHolder.noButton.setTag(temp);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		NoticeAdapter$NoticeData  noticeData = (NoticeAdapter$NoticeData) v.getTag();
		// With no connection, or an untagged view, the click does nothing and the notice stays in
		// the list.
		if(connection == null ||  noticeData == null)
			return;
		if(v.getId() == R.id.yesButton){
			connection.helpMsgDoneConfirmed( noticeData.msgId , connection.HELP_MSG_STATUS_RETURN_YES);
		}else if(v.getId() == R.id.passablyButton){
			connection.helpMsgDoneConfirmed( noticeData.msgId , connection.HELP_MSG_STATUS_RETURN_ACCEPT);
		}else if(v.getId() == R.id.noButton){
			connection.helpMsgDoneConfirmed( noticeData.msgId , connection.HELP_MSG_STATUS_RETURN_NO);
		}
		// NoticeData does not override equals, so this removes the one tapped instance; another
		// notice with the same id and text stays.
		noticeDataVector.remove(noticeData);
		notifyDataSetChanged();
		toolbar.clearNotice();

	}


}
