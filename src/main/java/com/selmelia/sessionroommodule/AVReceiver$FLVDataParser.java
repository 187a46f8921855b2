package com.selmelia.sessionroommodule;

import android.util.Log;

import com.stream.client.media.MediaData;
import com.stream.client.media.rtmp.ByteBufferMediaData;
import com.stream.io.ByteBuffer2;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parses queued FLV data into audio and video packets for the stream player. */
 class AVReceiver$FLVDataParser implements Runnable {
	final AVReceiver receiver;
 
	AVReceiver$FLVDataParser(AVReceiver receiver) {
		this.receiver = receiver;
	}
 
	@Override
	public void run() {
		// Busy-polls the queue without sleeping until receiver.isPlaying becomes false.
		while (receiver.isPlaying){
			if (receiver.flvDataQueue.size() > 0){
				MediaData packet = receiver.flvDataQueue.poll();
				try {
					InputStream byteStream = packet.openStream();
					byte[] b = new byte[byteStream.available()];
					byteStream.read(b);
					for (int i = 0; i < b.length && receiver.isPlaying;){
						// Each FLV tag header is 11 bytes, and a truncated header ends the parse
						// of this packet.
						if (b.length < (i + 11)){
							if(Connection.DEBUG)	Log.d("sessionroommodule", "Error av packet.");
							break;
						}
						// Get FLV data type
						int type = b[i];
						// Get FLV body size
						int bodySize = ((b[i+1] & 0xFF) << 16) + ((b[i+2] & 0xFF) << 8) + (b[i+3] & 0xFF);
						// A tag with a zero-length body carries no data and is skipped.
						if (bodySize > 0){
													// Get FLV timestamp
													int time = ((b[i+4] & 0xFF) << 16) + ((b[i+5] & 0xFF) << 8) + (b[i+6] & 0xFF);
																// Drops the rest of the packet if the declared body
																// runs past the buffer.
																if (b.length < (i + 11 + bodySize)){
																	if(Connection.DEBUG)	Log.d("sessionroommodule", "Error av packet.");
																	break;
																}
													byte[] body = new byte[bodySize];
																// Copy body
																System.arraycopy(b, i + 11, body, 0, bodySize);
																// Header (i~i+3) + TimeStamp (i+4~i+6) + TimeStampExtend (i+7) + StreamID(i+8~i+10) + body + PreviousTagSize
																i += (4 + 4 + 3 + bodySize + 4);
																// FLV tag type 8 is audio and type 9 is video. Other
																// types are skipped.
																if (type == 8) {
																	receiver.audioTimeStamp = time;
																	ByteBufferMediaData audioData = new ByteBufferMediaData(0, time, new ByteBuffer2(body));
																	receiver.streamPlayer.addAudioData(audioData);
																} else if (type == 9) {
																	receiver.videoTimeStamp = time;
																	ByteBufferMediaData videoData = new ByteBufferMediaData(0, time, new ByteBuffer2(body));
																	receiver.streamPlayer.addVideoData(videoData);
																}
						} else {
							// Header (11 bytes) + PreviousTagSize (4 bytes)
							i += (4 + 4 + 3 + 4);
						}
					}
				} catch (IOException e) {
					   e.printStackTrace();
				}
			}
		}
	}
}
