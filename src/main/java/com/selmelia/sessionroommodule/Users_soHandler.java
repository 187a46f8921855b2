/*
 * Reacts to incoming session events by updating the whiteboard overlays, chat, permissions and
 * video streams. A pointer image and a hand image are placed on the whiteboard canvas at received
 * coordinates. Chat messages, chat and video permission changes, and camera requests go to the
 * listeners held in `Connection`'s static state, after comparing user names against
 * `Connection.userName`. A dual-video flag swaps which role's RTMP stream is played. All view
 * changes are posted to the main `Looper`. The stream swap runs on its own thread, stopping old
 * streams, waiting five seconds, then starting new ones.
 */
package com.selmelia.sessionroommodule;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

import com.selmelia.sessionroomlibrary.R;
import com.stream.client.core.net.RtmpConnection;
import com.stream.client.core.net.RtmpStream;
import com.selmelia.focus.ShapeCanvasView;
import com.selmelia.shape.view.ShapeView;
import com.selmelia.sessionroommodule.Connection.NetStreamItem;
import com.selmelia.sessionroommodule.WhiteboardController.WhiteboardHandler;

import java.util.ArrayList;
import java.util.Map;

public class Users_soHandler {
	Utils utils = new Utils();
	private Context context;
	RtmpConnection connection;
	ShapeCanvasView whiteboard;
	ShapeView hand1_view, pointer_view;
	ArrayList<NetStreamItem> netStreamItems;
	SurfaceView view1, view2;
	Bitmap hand1, pointer;
	/**
	 * This constructor leaves `netStreamItems`, `view1` and `view2` null, so
	 * `updateWebinarDualVideoFlagFromSrvr` needs an instance built with the other constructor.
	 */
	public Users_soHandler(Context context, RtmpConnection connection, ShapeCanvasView whiteboard, WhiteboardHandler whiteboardHandler){
		this.context = context;
		this.whiteboard = whiteboard;
		hand1_view = new ShapeView(this.context, this.whiteboard.listener, whiteboardHandler);
		pointer_view = new ShapeView(this.context, this.whiteboard.listener, whiteboardHandler);
		this.connection = connection;
		Resources res = this.context.getResources();
		hand1 = BitmapFactory.decodeResource(res, R.mipmap.hand1);
		pointer = BitmapFactory.decodeResource(res, R.mipmap.pointer);
		hand1_view.setImageBitmap(hand1);
		pointer_view.setImageBitmap(pointer);
		// Each overlay starts shifted up and left by 100 px. For example, a 40x40 bitmap gets the
		// frame (-100,-100)-(-60,-60), which is outside the canvas until the first coordinate
		// update.
		hand1_view.layout(-100, -100, hand1.getWidth()-100, hand1.getHeight()-100);
		pointer_view.layout(-100, -100, pointer.getWidth()-100, pointer.getHeight()-100);
	}
	public Users_soHandler(ArrayList<NetStreamItem> netStreamItems, SurfaceView view1, SurfaceView view2, RtmpConnection connection, Context context, ShapeCanvasView whiteboard, WhiteboardHandler whiteboardHandler){
		this.netStreamItems = netStreamItems;
		this.view1 = view1; this.view2 = view2;
		this.connection = connection;
		this.context = context;
		this.whiteboard = whiteboard;
		hand1_view = new ShapeView(this.context,this.whiteboard.listener, whiteboardHandler);
		pointer_view = new ShapeView(this.context, this.whiteboard.listener, whiteboardHandler);
		Resources res = this.context.getResources();
		hand1 = BitmapFactory.decodeResource(res, R.mipmap.hand1);
		pointer = BitmapFactory.decodeResource(res, R.mipmap.pointer);
		hand1_view.setImageBitmap(hand1);
		pointer_view.setImageBitmap(pointer);
		hand1_view.layout(-100, -100, hand1.getWidth()-100, hand1.getHeight()-100);
		pointer_view.layout(-100, -100, pointer.getWidth()-100, pointer.getHeight()-100);
	}

	public void webPointerFromSrvr(String streamName, final Object x, final Object y){
		if (Connection.DEBUG) 
			Log.d("sessionroommodule", "webPointerFromSrvr " + streamName + " " + x +" " + y);
		Handler mainHandler = new Handler(Looper.getMainLooper());
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// The value may be any object, so it goes through its string form, is parsed as a
				// double and is truncated toward zero. "12.7" becomes 12, and "-0.5" becomes 0 and
				// still counts as visible. A non-numeric value throws `NumberFormatException`
				// inside the posted runnable.
				int x_pos = Double.valueOf(Double.parseDouble(""+String.valueOf(x))).intValue();
				int y_pos = Double.valueOf(Double.parseDouble(""+String.valueOf(y))).intValue();
				if(x_pos >= 0 && y_pos >= 0){
					pointer_view.setVisibility(View.VISIBLE);
					// The pointer's top-left corner sits exactly on the received point.
					pointer_view.layout(
							x_pos,
							y_pos,
							x_pos+pointer.getWidth(), 
							y_pos+pointer.getHeight());
					pointer_view.bringToFront();
				} else {
					pointer_view.setVisibility(View.INVISIBLE);
				}

				// the pointer view is added to the whiteboard once, under the fixed id "-2000"
				if(!whiteboard.hasChildById("-2000")){
					pointer_view.tag = "-2000";
					whiteboard.addView(pointer_view);
				}
				// This runs after the raw layout, so the canvas offset and scale are applied to
				// the new frame.
				utils.updateWhiteboardItem(whiteboard, pointer_view);
			}
		};
		mainHandler.post(runnable);
	}
	/**
	 * Moves the pointer back to its off-canvas start position and hides it, but leaves it attached
	 * to the whiteboard.
	 */
	public void resetWebPointerFromSrvr() {
		Handler mainHandler = new Handler(Looper.getMainLooper());
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				pointer_view.layout(-100, -100, pointer.getWidth()-100, pointer.getHeight()-100);
				pointer_view.setVisibility(View.INVISIBLE);
				whiteboard.invalidate();
			}
		};
		mainHandler.post(runnable);
	}
	public void webMouseFromSrvr(String streamName, final Object x, final Object y) {
		if (Connection.DEBUG) Log.d("sessionroommodule", "webMouseFromSrvr " + streamName + " " + x +" " + y);
		Handler mainHandler = new Handler(Looper.getMainLooper());
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				int x_pos = Double.valueOf(Double.parseDouble(""+String.valueOf(x))).intValue();
				int y_pos = Double.valueOf(Double.parseDouble(""+String.valueOf(y))).intValue();
				if(x_pos >= 0 && y_pos >= 0){
					hand1_view.setVisibility(View.VISIBLE);
					// The hand sits left of and below the point, with its right edge 13 px left of
					// x and its top 5 px below y. With x=200, y=100 and a 50x60 bitmap, the frame
					// is (137,105)-(187,165).
					hand1_view.layout(
							x_pos-hand1.getWidth()-13, 
							y_pos+5, 
							x_pos-13, 
							y_pos+hand1.getHeight()+5);
					hand1_view.bringToFront();
				} else {
					hand1_view.setVisibility(View.INVISIBLE);
				}
				// the hand view is added to the whiteboard once, under the fixed id "-1000"
				if(!whiteboard.hasChildById("-1000")){
					hand1_view.tag = "-1000";
					whiteboard.addView(hand1_view);
				}
				utils.updateWhiteboardItem(whiteboard, hand1_view);
			}
		};
		mainHandler.post(runnable);
	}
	public void resetWebMouseFromSrvr() {
		Handler mainHandler = new Handler(Looper.getMainLooper());
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				hand1_view.layout(-100, -100, hand1.getWidth()-100, hand1.getHeight()-100);
				hand1_view.setVisibility(View.INVISIBLE);
				whiteboard.invalidate();
			}
		};
		mainHandler.post(runnable);
	}
	public void setMaterialPagesFromSrvr(String streamName, Object p1, Object p2) {
	}
	/**
	 * `msg` must be a `Map` with the keys "receiver", "sender" and "msg". The text is parsed into
	 * a `ChatMessage`, and unparsable text gives null and is dropped.
	 */
	public void msgFromSrvr(Object msg) {

		String receiver = ((Map<String, String>)msg).get("receiver");
		String sender =  ((Map<String, String>)msg).get("sender");
		String text = ((Map<String, String>)msg).get("msg");

		// The sender has the form "name~sn". "Ann~42" gives the client sn "42", and a sender
		// without '~' leaves it empty.
		String[] arr = sender.split("~");
		String client_sn = "";
		if( arr.length >= 2)
			client_sn = arr[1];
		
		Utils.ChatMessage msgOj = utils.parsingMessage(text, client_sn) ;
		// A message to everyone goes to `chatChange`, and a message whose receiver contains this
		// user's name goes to `chatChangeFromIT`. In both cases a sender that is a substring of
		// this user's name is not delivered.
		if(msgOj != null && receiver.equals(TutorMeetConstants.EVERYONE)){
			if( Connection.listenerObject.chatMsgChangeListener != null && !Connection.userName.contains(sender))
				Connection.listenerObject.chatMsgChangeListener.chatChange(msgOj);
		}
		else if(msgOj != null && receiver.contains(Connection.userName)){
			if( Connection.listenerObject.chatMsgChangeListener != null && !Connection.userName.contains(sender))
				Connection.listenerObject.chatMsgChangeListener.chatChangeFromIT(msgOj);
		}
		if (Connection.DEBUG) Log.d("msgFromSrvr", "Sender: "+((Map<String, String>)msg).get("sender")+" "+"Msg: "+text);
	}
	public void updateWebinarDualVideoFlagFromSrvr(final int flag) {

		Thread thread = new Thread(){
			public void run() {

				String startClient = "";
				String stopClient = "";

				// Flag 1 makes the coordinator the host and stops the co-host stream, and flag 2
				// does the reverse. Any other value records only the flag and leaves
				// `Connection.host` and both roles unchanged from their empty start.
				Connection.dualVideoFlag = flag;
				if (flag == 1) {
					startClient = TutorMeetConstants.ROLE_COORDINATOR;
					stopClient = TutorMeetConstants.ROLE_COHOST;
					Connection.host = TutorMeetConstants.ROLE_COORDINATOR;
				} else if (flag == 2) {
					startClient = TutorMeetConstants.ROLE_COHOST;
					stopClient = TutorMeetConstants.ROLE_COORDINATOR;
					Connection.host = TutorMeetConstants.ROLE_COHOST;
				}

				for ( int i=0; i<netStreamItems.size(); ++i ) {
					NetStreamItem item = netStreamItems.get(i);
					// The stream is closed and its player released, then the reference is cleared
					// so the item holds no stream.
					if ( item.role.equals(stopClient) && item.netStream != null ){
						item.netStream.close();
						AVReceiver avr = (AVReceiver)item.netStream.getPlayer();
						avr.release();
						item.netStream = null;
					}
				}

				// Every stop completes before this five-second pause, and every start happens
				// after it, which is why the work runs off the main thread.
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				for ( int i=0; i<netStreamItems.size(); ++i ) {
					NetStreamItem item = netStreamItems.get(i);
					if ( item.role.equals(startClient) ) {
						// Each new stream uses the shared connection and renders into `view1` and
						// `view2`.
						item.netStream = new RtmpStream(connection);
						item.netStream.play(new AVReceiver(view1, view2), item.publishName, -1);
						item.netStream.receiveVideo(true);
						item.netStream.receiveAudio(true);
						item.netStream.setOwner(new ClientHandler());
						// When several items match the start role, the last one wins as the
						// consultant name.
						Connection.consultantUserName = item.userName;
						if(Connection.listenerObject.remoteControlInterface !=null){
							String[] arr = item.userName.split("~");
							// Only the part before '~' is passed as the display name.
							Connection.listenerObject.remoteControlInterface.updateConsultantName(arr[0]);
						}

					}
				}


			}
		};
		thread.start();
	}
	public void clapHandsFromSrvr(String userName){
		// A clap is played only for claps sent by other users. The connection owner must be a
		// `ClientHandler`, otherwise the cast throws.
		if(!userName.equals(Connection.userName)){
			((ClientHandler) connection.getOwner()).playClapHands();
		}
	}
	public void getStreamLengthFromSrvr(String streamName, int length) {
		if (Connection.DEBUG) Log.d("sessionroommodule", "getStreamLengthFromSrvr");
	}
	/**
	 * Of the three overloads, only the double one forwards the length to the playback listener.
	 * The int and long ones only log.
	 */
	public void getStreamLengthFromSrvr(String streamName, double length){
		if (Connection.DEBUG) Log.d("sessionroommodule", "getStreamLengthFromSrvr " + length);
		if (Connection.listenerObject.playbackInterface != null)
			Connection.listenerObject.playbackInterface.setStreamLength(length);
	}
	public void getStreamLengthFromSrvr(String streamName, long length) {
		if (Connection.DEBUG) Log.d("sessionroommodule", "getStreamLengthFromSrvr");
	}

	public void disableChatFromSrv(String userName, String controller){
		// Applies only when addressed to this user. The controller "1" revokes chat permission,
		// and any other value grants it.
		if(userName.equals(Connection.userName)){
			if(controller.equals("1")){
				if( Connection.listenerObject.chatMsgChangeListener != null )
					Connection.listenerObject.remoteControlInterface.permissionToChat(false);
			}else{
				if( Connection.listenerObject.chatMsgChangeListener != null )
					Connection.listenerObject.remoteControlInterface.permissionToChat(true);
			}
		}
	}
	public void disableAllChatFromSrv(String controller){
		// The same toggle as the per-user version, applied without checking a user name.
		if(controller.equals("1")){
			if( Connection.listenerObject.chatMsgChangeListener != null )
				Connection.listenerObject.remoteControlInterface.permissionToChat(false);
		}else{
			if( Connection.listenerObject.chatMsgChangeListener != null )
				Connection.listenerObject.remoteControlInterface.permissionToChat(true);
		}
	}

	public void disableVideoFromSrv(String userName, String controller, String sender){
		// Applies when addressed to this user, or when the user name is empty and this user is not
		// the sender. `isVideoOn` is updated even when no listener is set.
		if(userName.equals(Connection.userName) || (userName.equals("") && !sender.equals(Connection.userName))){
			if(controller.equals("1")){
				Connection.isVideoOn = false;
				if( Connection.listenerObject.remoteControlInterface != null )
					Connection.listenerObject.remoteControlInterface.videoOnOff(false);
				
			}else{
				Connection.isVideoOn = true;
				if( Connection.listenerObject.remoteControlInterface != null )
					Connection.listenerObject.remoteControlInterface.videoOnOff(true);
				
			}
		}
	}
	
	public void publishVideoFromVideoDisplaySrv(String userName, boolean isMe, boolean isMirror) {
		if (Connection.DEBUG) {Log.d("sessionroommodule", "publishVideoFromVideoDisplaySrv: userName=" + userName + ", isVideoOn=" + isMe + ", isMeetingHost=" +isMirror);}
		// The two booleans are forwarded unchanged, in the same order, and only for this user.
		if (userName.equals(Connection.userName)) {
			if(Connection.listenerObject.remoteControlInterface != null ) {
				Connection.listenerObject.remoteControlInterface.onCameraControlRequest(isMe, isMirror);
			}
		}
	}
	
	public void setVideoTokenFromSrvr(String userName, String token) {
		if (Connection.DEBUG) {Log.d("sessionroommodule", "setVideoTokenFromSrvr: userName=" + userName + ", token=" + token);}
		if (userName.equals(Connection.userName)) {
			if(Connection.listenerObject.remoteControlInterface != null ) {
				// A token equal to "1" requests the camera on, and any other token requests it
				// off.
				Connection.listenerObject.remoteControlInterface.onCameraControlRequest(token.equals("1"));
			}
		}
	}
	
	public void publishSelfVideoFromSrv(String userName, boolean isVideoOn) {
		if (Connection.DEBUG) {Log.d("sessionroommodule", "publishSelfVideoFromSrv: userName=" + userName + ", isVideoOn=" + isVideoOn);}
		// Forwarded for every user, not only this one, so the listener must tell the user apart by
		// name.
		if(Connection.listenerObject.remoteControlInterface != null)
			Connection.listenerObject.remoteControlInterface.onUserVideoStateChanged(userName, isVideoOn);
	}
}
