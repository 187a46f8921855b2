/*
 * Helpers used by the session handlers. One maps a view's frame into whiteboard canvas
 * coordinates. Blocking HTTP GET and POST calls return the parsed JSON body, or null on failure.
 * Others parse chat markup into `ChatMessage`, copy streams, enable echo cancelling and estimate
 * audio volume. No instance state is kept.
 */
package com.selmelia.sessionroommodule;

import android.annotation.TargetApi;
import android.media.audiofx.AcousticEchoCanceler;
import android.text.TextUtils;
import android.util.Log;

import com.selmelia.focus.ShapeCanvasView;
import com.selmelia.shape.view.ShapeView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	
	public static boolean debug = false;

	public void updateWhiteboardItem(ShapeCanvasView svc, ShapeView sv){
		// The mapping is skipped when the canvas base is (0,0) and the scale is 1, whatever
		// `deltaX` and `deltaY` are.
		if(svc.baseX != 0 || svc.baseY != 0 || svc.scale != 1.0){
			// The offset is subtracted, the result scaled, then the base added. With `baseX`=10,
			// `deltaX`=20, `scale`=2 and a view at left 50 with width 30, this gives l=70 and
			// r=130.
			int l = svc.baseX+Math.round(svc.scale*(sv.getLeft()-svc.deltaX));
			int t = svc.baseY+Math.round(svc.scale*(sv.getTop()-svc.deltaY));
			int r = l+Math.round(svc.scale*(sv.getRight()-sv.getLeft()));
			int b = t+Math.round(svc.scale*(sv.getBottom()-sv.getTop()));
			sv.setFrame2(l, t, r, b);
			svc.invalidate();
		}
	}
	
	/**
	 * Copies in 1024-byte chunks until `read` returns -1. Exceptions end the copy silently, and
	 * neither stream is closed, so the caller keeps ownership of both.
	 */
	public void CopyStream(InputStream is, OutputStream os){         
		try {

			final int buffer_size=1024;
			
			byte[] bytes=new byte[buffer_size];
			for(;;){
				int count=is.read(bytes, 0, buffer_size); 
				if(count==-1)  
					break;
				os.write(bytes, 0, count); 
			}
		} catch(Exception ex){}            
	}
	private String getHeaderFile(URLConnection connection) {
		String m_header = "";
		for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
			m_header += entry.getKey() + ":" + entry.getValue() + "\n";
		}
		return m_header;
	}
	/**
	 * Writing a body on an HTTP `URLConnection` with `setDoOutput(true)` sends a POST. The method
	 * returns null on an I/O or JSON error, or when the body is empty.
	 */
	public JSONObject httpPost(String serviceURL, String data){
		JSONObject json = null;

		if (Connection.DEBUG) Log.d("sessionroommodule", "httpPost "+"serviceURL="+serviceURL);

		if (Connection.DEBUG) Log.d("sessionroommodule", "httpPost "+"data="+data);
		InputStream inputStream = null;
		OutputStreamWriter wr = null;
		try {
			URL  url = null;
			url = new URL(serviceURL);
			URLConnection connection = url.openConnection();
			connection.setDoOutput(true);
			wr = new OutputStreamWriter(connection.getOutputStream());
			wr.write(data);
			wr.flush();
			// Asking for the response only after the body is flushed makes sure the request goes
			// out with its data.
			inputStream = connection.getInputStream();
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			StringBuilder builder = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line).append("\n");
			}
			reader.close();

			// An empty response is treated as null rather than handed to the JSON parser.
			if(!TextUtils.isEmpty(builder.toString())){
				json = new JSONObject(builder.toString());
				if (Connection.DEBUG) Log.d("sessionroommodule", "json = "+json.toString());
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("sessionroommodule", "IOException = "+e);
		} catch (JSONException e) {
			Log.e("sessionroommodule", "JSONException = "+e);
			e.printStackTrace();
		}finally{
			Log.w("sessionroommodule", "finally");
			if(inputStream != null){
				try {
					inputStream.close();
					wr.close();
				} catch (Exception e) {
					Log.e("sessionroommodule", "inputStream close "+e);
				}
			}
		}
		return json;
	}

	public JSONObject httpGet(String serviceURL){
		if (Connection.DEBUG) Log.d("sessionroommodule", "httpGet "+"serviceURL="+serviceURL);

		JSONObject json = null;
		URL  url = null;

		try {
			url = new URL(serviceURL);
			URLConnection connection = url.openConnection();
			if (Connection.DEBUG) Log.d("sessionroommodule", "headers"+getHeaderFile(connection));
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			StringBuilder builder = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line).append("\n");
			}


			// Unlike `httpPost`, an empty body reaches the parser, throws `JSONException`, and the
			// method returns null.
			json = new JSONObject(builder.toString());
			if (Connection.DEBUG) Log.d("sessionroommodule", "json = "+json.toString());

		} catch (IOException e) {
			e.printStackTrace();
			Log.e("sessionroommodule", "IOException = "+e);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("sessionroommodule", "JSONException = "+e);
		}

		return json;

	}
	/**
	 * Expects markup like "<h1>Ann Lee 10:05</h1><h3>hi</h3>", which yields the name "Ann Lee",
	 * time "10:05" and message "hi". A header with no space throws inside the try and gives null.
	 * A message with neither <h3> nor <h4> gets an empty text.
	 */
	public ChatMessage parsingMessage(String chatMsg , String clientSn){
		try {
			if( !TextUtils.isEmpty(chatMsg)) {
				String msg = "";
				String time = "";
				String name = "";

				// <h1> holds the sender name and the time, split at the last space
				time = chatMsg.substring(chatMsg.indexOf("<h1>")+4, chatMsg.indexOf("</h1>"));

				int space = time.lastIndexOf(" ");

				name = time.substring(0, space);

				time = time.substring(space+1);

				if( chatMsg.indexOf("<h3>") >= 0 ){
					msg = chatMsg.substring(chatMsg.indexOf("<h3>")+4);
					msg = msg.replaceAll("</h3>", "");
				}else if( chatMsg.indexOf("<h4>") >= 0){
					msg = chatMsg.substring(chatMsg.indexOf("<h4>")+4);
					msg = msg.replaceAll("</h4>", "");
				}
				return new ChatMessage(name, time, msg , clientSn);
			}	
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}


	/**
	 * Enable EchoCanceler ( Android API >= 16)
	 * @param audioSessionId  audio session to attach the canceler to
	 */
	@TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
	public void enableEchoCanceler(int audioSessionId){
        //Enabling Echo Canceler
        if (AcousticEchoCanceler.isAvailable()) {
            AcousticEchoCanceler echoCancel =  AcousticEchoCanceler.create(audioSessionId);
            if(echoCancel!=null) {
                echoCancel.setEnabled(true);
            }
        }
	}
	
	/**
	 * Sums the squares of every byte in the array, then divides by `read`. For {2,-3} with
	 * `read`=2, this is 13/2, truncated to 6. Float division by zero makes the cast return
	 * `Integer.MAX_VALUE`, or 0 when the sum is also 0.
	 */
	public int getVolume(int read, byte b_input [ ])
	{
		int sum=0;
		for ( byte b : b_input )
			sum += b * b;
		return (int) ((( float) sum ) / ( float) read);
	}

	/**
	 * An inner class, so each instance is tied to a `Utils` object, as `parsingMessage` creates
	 * it.
	 */
	public class ChatMessage{
		public String name, time,  msg, clientSn;
		public ChatMessage(String name, String time, String msg, String clientSn){
			this.name = name;
			this.time = time;
			this.msg = msg;
			this.clientSn = clientSn;
		}
	}
}
