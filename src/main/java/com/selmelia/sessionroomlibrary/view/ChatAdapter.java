/*
 * Backs the chat ListView with a list of ChatMessage. The list is created on the first addData or
 * supplied through setData. Each row is inflated from chat_item and shows the sender and the time.
 * A message whose name equals the one given to setName goes in myChatText with the row aligned
 * right; all others go in chatText aligned left. Every change to the list calls
 * notifyDataSetChanged so that the list redraws.
 */
package com.selmelia.sessionroomlibrary.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.sessionroomlibrary.R;
import com.selmelia.sessionroomlibrary.base.LogUtil;
import com.selmelia.sessionroommodule.Utils.ChatMessage;

import java.util.ArrayList;

public class ChatAdapter extends BaseAdapter {
	Context context;
	LayoutInflater layoutInflater;
	public ArrayList<ChatMessage> chatMessagesList;// 歷史訊息
	String clientSn = "";
	String name = "";

	public ChatAdapter(Context context) {
		LogUtil.d("chat", "ChatAdapter");
		this.context = context;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public void setClientSn(String sn) {
		clientSn = sn;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void addData(ChatMessage chatMessage) {
		LogUtil.d("chat", "addData=" + chatMessage.name);
		LogUtil.d("chat", "addData=" + chatMessage.msg);

		// The list is created on demand, so messages can be added before setData has been called.
		if (chatMessagesList == null) {
			chatMessagesList = new ArrayList<ChatMessage>();
			LogUtil.d("chat", "addData new ArrayList");
		}
		chatMessagesList.add(chatMessage);
		notifyDataSetChanged();
	}

	public void addData(ChatMessage chatMessage, boolean isSHowList) {
		LogUtil.d("chat", "addData=" + chatMessage.name);
		LogUtil.d("chat", "addData=" + chatMessage.msg);

		if (chatMessagesList == null) {
			chatMessagesList = new ArrayList<ChatMessage>();
			LogUtil.d("chat", "addData new ArrayList");
		}
		chatMessagesList.add(chatMessage);

		notifyDataSetChanged();

	}

	/**
	 * Keeps the caller's list itself, not a copy; later changes the caller makes show up on the
	 * next redraw. A null argument throws at size().
	 */
	public void setData(ArrayList<ChatMessage> chatMessagesList) {
		LogUtil.d("chat", "setData=" + chatMessagesList.size());
		this.chatMessagesList = chatMessagesList;

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Reports 0 while there is no list, so the ListView can be attached before any data
		// exists.
		return chatMessagesList == null ? 0 : chatMessagesList.size();
	}

	@Override
	public Object getItem(int position) {
		return chatMessagesList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	public void clearData() {
		// removeAll on the list itself empties the same instance, so a list passed in through
		// setData is emptied for its owner too.
		if (chatMessagesList != null)
			chatMessagesList.removeAll(chatMessagesList);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogUtil.d("chat", "getView=" + position);

		TextView userTextView;
		TextView chatTextView;
		TextView timeTextView;
		TextView myChatTextView;

		// Recycled rows are reused as they are. Both message views get their visibility set below,
		// so a reused row does not keep the previous sender's layout.
		RelativeLayout relativeLayout = (RelativeLayout) convertView;
		if (relativeLayout == null) {
			// - get main container view
			relativeLayout = (RelativeLayout) layoutInflater.inflate(R.layout.chat_item, null);

		}
		userTextView = (TextView) relativeLayout.findViewById(R.id.userText);
		chatTextView = (TextView) relativeLayout.findViewById(R.id.chatText);
		timeTextView = (TextView) relativeLayout.findViewById(R.id.timeText);
		myChatTextView = (TextView) relativeLayout.findViewById(R.id.myChatText);

		ChatMessage chatMessage = chatMessagesList.get(position);
		userTextView.setText(chatMessage.name);

		timeTextView.setText(chatMessage.time);

		LinearLayout state = (LinearLayout) relativeLayout.findViewById(R.id.state);

		LogUtil.d("chat", "name=" + chatMessage.name);

		// name starts as "", so until setName is called a message whose name is empty is shown as
		// the user's own.
		if (chatMessage.name.equals(name)) {
			state.setGravity(Gravity.RIGHT);
			myChatTextView.setText(chatMessage.msg);
			myChatTextView.setVisibility(View.VISIBLE);
			chatTextView.setVisibility(View.GONE);
		} else {
			state.setGravity(Gravity.LEFT);
			chatTextView.setText(chatMessage.msg);
			myChatTextView.setVisibility(View.GONE);
			chatTextView.setVisibility(View.VISIBLE);

		}
		return relativeLayout;
	}

}
