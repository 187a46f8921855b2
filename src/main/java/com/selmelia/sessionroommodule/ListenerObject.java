/*
 * A plain holder whose public fields the screen fills before Connection reads them. ConnectThread,
 * for one, checks errorMsgInterface for null before it reports a timeout.
 */
package com.selmelia.sessionroommodule;

import android.app.Activity;

import com.selmelia.sessionroommodule.CustomerSupport.CustSuptNetConnInterface;
import com.selmelia.sessionroommodule.Playback.PlaybackInterface;
import com.selmelia.sessionroommodule.SharedObjectListener.PagesInterface;
import com.selmelia.sessionroommodule.StreamPublish.PublishInterface;

/**
 * The session screen's listeners and views, handed to Connection; unset listeners stay null.
 */
public class ListenerObject {
	public RemoteControlInterface remoteControlInterface;
	public ErrorMsgInterface errorMsgInterface;
	public ChatListener chatMsgChangeListener;
	public PublishInterface publishInterface;
	public PlaybackInterface playbackInterface;
	public CustSuptNetConnInterface custSuptNetConnInterface;
	public PagesInterface pagesInterface;
	public VideoView hostView, studentView;
	public Activity activity;
	/**
	 * "Y" for the vertical layout.
	 */
	public String vertical = "N";
}
