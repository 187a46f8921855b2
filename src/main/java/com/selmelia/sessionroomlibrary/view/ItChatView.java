/*
 * A vertical, right-aligned layout with a chat-head icon above a popup inflated from
 * layout_it_chat, which holds the message list, an input field and buttons. Incoming messages go
 * through addItMsg into the ChatAdapter. While the popup is hidden, each message raises the red
 * badge count and shows the chat head. Tapping the head toggles the popup, and opening it resets
 * the count. The narrow button hides the popup; the close button hides both the popup and the
 * head. Submit passes the typed text to the Connection set with setConnection and adds nothing to
 * the list itself.
 */
package com.selmelia.sessionroomlibrary.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selmelia.sessionroomlibrary.R;
import com.selmelia.sessionroomlibrary.base.BaseUtils;
import com.selmelia.sessionroomlibrary.base.LogUtil;
import com.selmelia.sessionroommodule.Connection;
import com.selmelia.sessionroommodule.Utils.ChatMessage;

import java.util.ArrayList;

public class ItChatView extends LinearLayout implements View.OnClickListener {
	private Connection connection;
	String TAG = "ItChatView";
	Context context;
	ImageView chatHead;
	BadgeView chatHeadBadgeView;
	View popupView;
	ImageButton closeButton;
	ImageButton narrowButton;
	EditText chatEditText;
	public ListView chatListView;// 個人訊息
	Button submitButton;
	public ChatAdapter chatAdapter;
	LinearLayout.LayoutParams popupViewParams;
	LinearLayout.LayoutParams chatHeadParams;
	/**
	 * True exactly while the popup is visible; showChat and dismissChat keep it in step.
	 */
	boolean isSHowList = false;
	/**
	 * Count of messages that arrived while the popup was hidden, shown on the badge.
	 */
	int noticeCount;

	public ItChatView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public ItChatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public ItChatView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.RIGHT);



		chatHead = new ImageView(context);;
		chatHead.setOnClickListener(this);
		// The 3dp top padding is converted to pixels for the current screen density.
		int padding = BaseUtils.convertDpToPixelInteger(3f, context);
		chatHead.setPadding(0, padding,0,0);
		chatHead.setImageResource(R.drawable.sessionroom_icon_talktoit);
		chatHeadParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(chatHead,chatHeadParams);
		chatHeadBadgeView = new BadgeView(context, chatHead);
		chatHeadBadgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		chatHeadBadgeView.setBadgeBackgroundColor(Color.parseColor("#ff001f"));


		popupView = LayoutInflater.from(context).inflate(R.layout.layout_it_chat, null);
		closeButton =  (ImageButton)popupView.findViewById(R.id.closeButton);
		closeButton.setOnClickListener(this);
		narrowButton =  (ImageButton)popupView.findViewById(R.id.narrowButton);
		narrowButton.setOnClickListener(this);
		submitButton =  (Button)popupView.findViewById(R.id.submitButton);
		submitButton.setOnClickListener(this);
		chatEditText =  (EditText)popupView.findViewById(R.id.chatEditText);
		chatListView = (ListView)popupView.findViewById(R.id.chatListView);
		chatAdapter = new ChatAdapter(context);
		// An empty list is supplied so the adapter never holds null once attached.
		chatAdapter.setData(new ArrayList<ChatMessage>());
		chatListView.setAdapter(chatAdapter);
		addView(popupView);
		// Starts fully collapsed. The head becomes visible again only through addNotice, that is,
		// when a message arrives while the popup is hidden.
		dismissChat();
		chatHead.setVisibility(GONE);

	}

	private void showChat() {
		isSHowList = true;
		popupView.setVisibility(VISIBLE);
		clearNotice();
	}
	private void dismissChat() {
		isSHowList = false;
		popupView.setVisibility(GONE);

	}

	public void addItMsg(ChatMessage chatMessage){
		LogUtil.d(TAG, "addItMsg" + chatMessage.msg);
		chatAdapter.addData(chatMessage,isSHowList);
		if(!isSHowList)
			addNotice();
	}


	public void addNotice() {
		LogUtil.d(TAG, "addNotice" + noticeCount);
		noticeCount++;
		chatHead.setVisibility(VISIBLE);
		chatHeadBadgeView.setText(""+noticeCount+"");
		chatHeadBadgeView.setBadgePosition(2);

		chatHeadBadgeView.show();
	}

	public void clearNotice() {
		noticeCount = 0;
		// Resets the label as well as hiding it, so the badge never shows a stale count.
		chatHeadBadgeView.setText("0");
		chatHeadBadgeView.setBadgePosition(2);
		chatHeadBadgeView.hide();
	}

	@Override
	public void onClick(View v) {
		if(v == chatHead){
			LogUtil.d(TAG, "chatHead click");
			if(!isSHowList)
				showChat();
			else
				dismissChat();
		}else if(v == narrowButton){
			LogUtil.d(TAG, "narrowButton click");
			dismissChat();
		}else if(v == closeButton){
			LogUtil.d(TAG, "closeButton click");
			dismissChat();
			chatHead.setVisibility(GONE);
		}else if(v == submitButton){
			LogUtil.d(TAG, "submitButton click");
			sendMsg();
		}
	}

	private void sendMsg(){
		// Sends only when a connection is set and the trimmed text is non-empty, but it sends the
		// untrimmed text. Without a connection the typed text stays in the field.
		if( connection != null && chatEditText.getText().toString().trim().length() > 0){
			LogUtil.d(TAG, "sendTalkToIT :" + chatEditText.getText().toString());
			connection.sendTalkToIT(chatEditText.getText().toString());
			chatEditText.setText("");
		}
	}
}
