/*
 * A toolbar of image buttons where exit, info and refresh act on the session activity directly,
 * and the other four open a list popup shown as a tooltip anchored to the tapped button. init
 * inflates the layout and routes every button's clicks to onClick. The activity and mask view must
 * be set before a popup opens, and setConnection must run before any notice method, since it
 * creates the notice adapter. creatPopupView records the opening button in popupId and fills the
 * list with a phrase list, volume sliders or notices. onItemClick reads popupId to pick which send
 * action a tapped phrase triggers after a confirm dialog, and addNotice counts incoming notices on
 * a badge over the notice button.
 */
package com.selmelia.sessionroomlibrary.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTip;
import com.nhaarman.supertooltips.ToolTipView;
import com.selmelia.sessionroomlibrary.R;
import com.selmelia.sessionroomlibrary.SessionRoomActivity;
import com.selmelia.sessionroomlibrary.base.BaseUtils;
import com.selmelia.sessionroomlibrary.base.LogUtil;
import com.selmelia.sessionroommodule.Connection;

public class SessionToolBar extends RelativeLayout implements OnClickListener,OnItemClickListener
{
	final String TAG = "SessionToolBar";
	Handler handler;
	LayoutInflater inflater;
	ListpopupAdapter listpopupAdapter;
	NoticeAdapter noticeAdapter;
	Context context;
	View popupView;
	View maskView;
	ToolTipView toolTipView;
	ListView listView;
	ToolTipRelativeLayout toolTipRelativeLayout;
	ImageButton notice,talktoit,talktoconsultant,volumsetteing,exitButton,infoDemoButton,refreshButton;
	Connection connection;
	Resources res;
	SessionRoomActivity activity;
	/**
	 * Id of the button whose popup was opened last; onItemClick compares it with talktoit and
	 * talktoconsultant to choose the send action.
	 */
	int popupId = 0;
	/**
	 * Passed to each phrase list adapter; when true, tapping a phrase sends nothing.
	 */
	boolean isDemo = false;
	/**
	 * Notices added since the last clearNotice; the badge shows this number.
	 */
	private int noticeCount = 0; 
	private BadgeView noticeBadgeView;
	
	public SessionToolBar(Context context)
	{
		super(context);
		init(context);
	}
	
	public SessionToolBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
	
	public SessionToolBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);	
	}
	
	public void setIsDemo(boolean isDemo)
	{
		this.isDemo = isDemo;
	}
	
	public void setConnection(SessionRoomActivity activity,Connection connection)
	{
		this.activity = activity;
		this.connection = connection;
		// The notice adapter is created here, so addNotice, clearNotice and the notice popup all
		// depend on this call.
		noticeAdapter = new NoticeAdapter(this,context,connection);
	}
	
	public void setSessionRoomActivity(SessionRoomActivity activity)
	{
		this.activity = activity;
	}
	
	
	public void setMaskView(View maskView)
	{
		this.maskView = maskView;
		// Tapping the mask outside the popup closes the popup.
		maskView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				closeToolTip();
			}
		});
	}
	
	private void init(Context context)
	{
		this.context = context;
		handler = new Handler();
		res = getResources();
		inflater = LayoutInflater.from(context);
		// Attaches the inflated layout to this view, so the findViewById calls below search the
		// toolbar's own buttons.
		inflater.inflate(R.layout.session_toolbar, this, true);
		notice = (ImageButton) findViewById(R.id.notice);
		notice.setOnClickListener(this);
		talktoit = (ImageButton) findViewById(R.id.talktoit);
		talktoit.setOnClickListener(this);
		talktoconsultant = (ImageButton) findViewById(R.id.talktoconsultant);
		talktoconsultant.setOnClickListener(this);
		volumsetteing = (ImageButton) findViewById(R.id.volumsetteing);
		volumsetteing.setOnClickListener(this);
		exitButton = (ImageButton) findViewById(R.id.exitButton);
		exitButton.setOnClickListener(this);
		infoDemoButton = (ImageButton) findViewById(R.id.infoDemoButton);
		infoDemoButton.setOnClickListener(this);
		refreshButton = (ImageButton) findViewById(R.id.refreshButton);
		refreshButton.setOnClickListener(this);
		// Badge attached to the notice button; its margins are converted from dp so they scale
		// with screen density.
		noticeBadgeView = new BadgeView(context, notice);
    	noticeBadgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
    	noticeBadgeView.setBadgeMargin(BaseUtils.convertDpToPixelInteger(12, context),BaseUtils.convertDpToPixelInteger(6, context));
		noticeBadgeView.setBadgeBackgroundColor(Color.parseColor("#ff001f"));
	}
	
	/**
	 * Hides the six buttons held here other than exit.
	 */
	public void setPlayBackMod()
	{
		notice.setVisibility(View.GONE);
		talktoit.setVisibility(View.GONE);
		talktoconsultant.setVisibility(View.GONE);
		volumsetteing.setVisibility(View.GONE);
		infoDemoButton.setVisibility(View.GONE);
		refreshButton.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(final View view)
	{
		if(view.getId() == exitButton.getId())
			activity.exit();
		else if(view.getId() == infoDemoButton.getId())
			activity.showInfo();
		else if(view.getId() == refreshButton.getId())
		{
			// Refresh first leaves full-screen material and restores the consultant layout if it
			// is hidden, then asks the activity to refresh the room.
			if(activity.isMaterialFull)
				activity.zoomMaterial();
			if(!activity.isConsultantLayoutShow)
				activity.showConsultantLayout();
			activity.refreshSessionRoom();
		}
		else
			handler.post(new Runnable(){
				public void run()
				{
					creatPopupView(view);			
				}
			});
	}
	
	/**
	 * The tooltip is removed only if one exists. toolTipRelativeLayout is assigned only in
	 * creatPopupView, so a popup must have been built at least once before this runs.
	 */
	final void closeToolTip()
	{
		LogUtil.d(TAG, "closeToolTip");
		if(toolTipView !=null)
		{
			toolTipView.remove();
			toolTipView = null;
		}
		toolTipRelativeLayout.setVisibility(View.GONE);
		maskView.setVisibility(View.GONE);
	}
	
	final void creatPopupView(View view)
	{
		popupId = view.getId(); 	
		// A fresh popup view is inflated each time, so the title, list and no-data text start from
		// the layout's defaults.
		popupView = LayoutInflater.from(context).inflate(R.layout.layout_poplist, null);
		listView = (ListView) popupView.findViewById(R.id.popupListView);
		listView.setOnItemClickListener(this);
		TextView titleView = (TextView) popupView.findViewById(R.id.pupupTitle);
		if (view.getId() == talktoit.getId())
		{
			titleView.setText(context.getString(R.string.titleTalkToIt));
			listpopupAdapter = new ListpopupAdapter(context);
			listpopupAdapter.setIsDemo(isDemo);
			// Two resource arrays are passed: the phrase labels and the matching send ids that
			// onItemClick reads back through getSendId.
			listpopupAdapter.setData(res.getStringArray(R.array.talkToItArray),res.getStringArray(R.array.talkToItArrayID));
			listView.setAdapter(listpopupAdapter);
		}
		else if (view.getId() == talktoconsultant.getId())
		{
			String title = context.getString(R.string.titleTalkToConsultant);
			LogUtil.d(TAG, "title=" + title);
			titleView.setText(title);
			listpopupAdapter = new ListpopupAdapter(context);	
			listpopupAdapter.setIsDemo(isDemo);
			listpopupAdapter.setData(res.getStringArray(R.array.talkToConsultantArray),res.getStringArray(R.array.talkToConsultantArrayID));
			listView.setAdapter(listpopupAdapter);
		}
		else if(view.getId() == volumsetteing.getId())
		{
			// Without a connection the volume popup is not shown; the method returns before any
			// tooltip is created.
			if(connection == null)
				return;
			titleView.setText(context.getString(R.string.titleVolumSetteing));
			SeekBarAdapter seekBarAdapter = new SeekBarAdapter(activity,connection);
			seekBarAdapter.setData();
			listView.setAdapter(seekBarAdapter);
		}
		else if(view.getId() == notice.getId())
		{
			titleView.setText(context.getString(R.string.titleNotice));
			// With no notices the list is hidden and the layout's no-data text is shown in its
			// place.
			if(noticeAdapter.getCount()==0)
			{
				TextView noDataText = (TextView)popupView.findViewById(R.id.noDataText);
				noDataText.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			else
				listView.setAdapter(noticeAdapter);
		}
		// The tooltip container is looked up in the activity's layout, not in this toolbar.
		toolTipRelativeLayout = (ToolTipRelativeLayout) activity.findViewById(R.id.activity_main_tooltipRelativeLayout);
		toolTipRelativeLayout.setVisibility(View.VISIBLE);	
		ToolTip toolTipBuilder = new ToolTip().withColor(Color.parseColor("#fafafa")).withContentView(popupView).withShadow().withAnimationType(ToolTip.AnimationType.FROM_TOP);
		LogUtil.d(TAG, "toolTipRelativeLayout:" + popupView.getX());
		toolTipView = toolTipRelativeLayout.showToolTipForView(toolTipBuilder,view);
		// Tapping the tooltip itself hides the mask here.
		toolTipView.setOnToolTipViewClickedListener(new ToolTipView.OnToolTipViewClickedListener()
		{
			@Override
			public void onToolTipViewClicked(ToolTipView toolTipView)
			{
				maskView.setVisibility(View.GONE);
			}
		});
		// Clears the tooltip's content padding so the popup fills it edge to edge.
		ViewGroup toolTipViewPadding = (ViewGroup) toolTipView.findViewById(R.id.tooltip_contentholder);
		toolTipViewPadding.setPadding(0, 0, 0, 0);
		maskView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent,View view, final int i, long id)
	{
		LogUtil.d(TAG,"onItemClick index=" + i); 
		// In demo mode a tapped phrase opens no dialog and sends nothing.
		if(!isDemo)	
		{	
			int drawbleId = R.drawable.sessionroom_icon_send_msg;
			if(popupId == talktoit.getId())
			{
				LogUtil.d(TAG,"talk to it");
				String title = context.getString(R.string.dialog_send_title);
				// The message is the sendto01 text, the tapped label in quotes, then sendto02; the
				// consultant branch ends with sendto03 instead.
				String msg = context.getString(R.string.sendto01) + "\"" + listpopupAdapter.getItem(i) + "\"" + context.getString(R.string.sendto02);
				String positiveLabel = context.getString(R.string.send);
				String negativeLabel = context.getString(R.string.cancel);
				OnClickListener positiveClick = new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						LogUtil.d(TAG,"getSendId:" + listpopupAdapter.getSendId(i));
						LogUtil.d(TAG,"getItem:" + listpopupAdapter.getItem(i));
						LogUtil.d(TAG,"sendHelpMsgData(" + Integer.parseInt(listpopupAdapter.getSendId(i)) + "," + listpopupAdapter.getItem(i));
						// The send id string is parsed to an int here, so talkToItArrayID entries
						// must be numeric; the consultant branch passes the id as a string.
						connection.sendHelpMsgData(Integer.parseInt(listpopupAdapter.getSendId(i)),listpopupAdapter.getItem(i));
						// The dialog and popup close only after the message has been handed to the
						// connection.
						activity.dismissConfirmDialog();
						closeToolTip();
					}
				};
				activity.showConfirmDialog(drawbleId, title, msg, positiveLabel, positiveClick, negativeLabel);
			}
			else if(popupId == talktoconsultant.getId())
			{
				LogUtil.d(TAG,"talk to consultant");
				String title = context.getString(R.string.dialog_send_title);
				String msg = context.getString(R.string.sendto01) + "\"" + listpopupAdapter.getItem(i) + "\"" + context.getString(R.string.sendto03);
				String positiveLabel = context.getString(R.string.send);
				String negativeLabel = context.getString(R.string.cancel);
				OnClickListener positiveClick = new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						LogUtil.d(TAG,"getSendId:" + listpopupAdapter.getSendId(i));
						LogUtil.d(TAG,"getItem:" + listpopupAdapter.getItem(i));
						connection.sendTalkToConsultant(listpopupAdapter.getSendId(i),listpopupAdapter.getItem(i));
						activity.dismissConfirmDialog();
						closeToolTip();
					}
				};
				activity.showConfirmDialog(drawbleId, title, msg, positiveLabel, positiveClick, negativeLabel);
			}
		}
	}

	/**
	 * Each call appends the notice to the adapter shown by the next notice popup and raises the
	 * badge count; e.g. two calls show 2.
	 */
	public void addNotice(String msgId,String msg)
	{
		LogUtil.d(TAG, "addNotice" + noticeCount);
		noticeCount++;
		noticeAdapter.addData(msgId,msg);
		noticeBadgeView.setText(noticeCount + "");
		noticeBadgeView.setBadgePosition(2);
		noticeBadgeView.show();
	}
	
	/**
	 * Resets and hides the badge but leaves the adapter's notices in place.
	 */
	public void clearNotice()
	{
		noticeCount = 0;
		noticeBadgeView.setText("0");
		noticeBadgeView.setBadgePosition(2);
		noticeBadgeView.hide();
		// If the adapter is empty, the last built popup switches to its no-data text; popupView
		// and listView come from creatPopupView, so a popup must already exist.
		if(noticeAdapter.getCount()==0)
		{
			TextView noDataText = (TextView)popupView.findViewById(R.id.noDataText);
			noDataText.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}
	
 	public View getInfoDemoButton()
	{
		return infoDemoButton;
	}
}
