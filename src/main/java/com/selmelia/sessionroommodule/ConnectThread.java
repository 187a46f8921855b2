/*
 * Runs as an AsyncTask background job that builds a fresh RtmpConnection on the shared Connection,
 * connects, then polls every 10 ms until it is connected, refused or timed out. Only a live
 * connection goes on to the chat handler, the shared objects, system info, speaker volume,
 * publishing with the microphone attached, and finally the host video and host activation
 * callbacks.
 */
package com.selmelia.sessionroommodule;

import android.os.AsyncTask;

import com.selmelia.focus.ShapeCanvasView;
import com.stream.client.AmfVersion;
import com.stream.client.core.net.NetConnection;
import com.stream.client.core.net.NetConnectionListener;
import com.stream.client.core.net.RtmpConnection;

import java.util.Map;

/**
 * Joins the session room off the main thread: connects to the room's instance of the application
 * with the session parameters, joins the users and whiteboard objects, reports the system info and
 * speaker volume, and publishes the microphone under the user name.
 */
class ConnectThread extends AsyncTask<Void, Void, Void> {
	final Connection connection;
	final Connection.Disconnect disconnect;
	final Connection.Visibility visibility;
	final Connection.HostActivation hostActivation;
	final ShapeCanvasView canvas;
	/** Set when the server answers the connect with a failure, which Connection reports itself. */
	volatile boolean refused;

	ConnectThread(Connection connection, Connection.Disconnect disconnect, Connection.Visibility visibility, Connection.HostActivation hostActivation, ShapeCanvasView canvas) {
		this.connection = connection;
		this.disconnect = disconnect;
		this.visibility = visibility;
		this.hostActivation = hostActivation;
		this.canvas = canvas;
	}

	@Override
	protected Void doInBackground(Void... voids) {
		connection.netConnection = new RtmpConnection();
		connection.netConnection.setEncoding(AmfVersion.VERSION_0);
		connection.netConnection.setOwner(connection.clientHandler);
		// Connection listens as well, and the extra listener below only records whether the
		// connect was refused.
		connection.netConnection.addListener(connection);
		connection.netConnection.addListener(new NetConnectionListener() {
			@Override
			public void onIOError(NetConnection netConnection, String message) {
			}

			@Override
			public void onNetStatus(NetConnection netConnection, Map<String, Object> info) {
				String code = String.valueOf(info.get("code"));
				// Each status rewrites the flag: a connect code other than Success sets it, and
				// any other code clears it; a missing code becomes the text "null", which clears
				// it.
				refused = code.startsWith("NetConnection.Connect.") && !code.endsWith(".Success");
			}
		});
		// The application path ends in the room id, an underscore and the session serial, so room
		// 12 with serial 3 gives "12_3".
		connection.netConnection.connect(connection.connectUrl + connection.sessionRoomId + "_" + Connection.sessionSn, Connection.paramsObject);

		// Waits up to 60 seconds for the connection, as playback does.
		for (int timer = 0; !connection.netConnection.isConnected(); timer++) {
			// Checked before the timeout, so a refusal ends the wait without disconnecting or
			// sending error 0.
			if (refused) {
				return null;
			}
			if (timer >= 6000) {
				disconnect.disconnectSetting();
				if (Connection.listenerObject.errorMsgInterface != null) {
					Connection.listenerObject.errorMsgInterface.errorCode(0);
				}
				return null;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the task quietly, with neither a disconnect nor an error
				// report.
				return null;
			}
		}

		connection.chatMessageHandler = new ChatMessageHandler(connection.netConnection);
		connection.createSharedObject(canvas);
		connection.setSystemInfo();
		connection.setSpeakerVolume();
		connection.publish(Connection.userName);
		connection.mTalkTimeManager = new TalkTimeManager(Connection.userName);
		connection.stream.attachAudio(connection.mic);
		connection.FMSRelayLog();
		visibility.setVisibilityGL(connection.hostVideoView, true);
		hostActivation.hostActivationSetting();
		return null;
	}
}
