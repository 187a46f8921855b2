/*
 * Holds read and written counts of protocol bytes, transport bytes and packets, plus the time in
 * milliseconds when the object was made; all fields are public and can be changed afterwards.
 */
package com.stream.client;

import java.io.Serializable;

public final class ProtocolLayerInfo implements Serializable
{
	public long time,
		protocolBytesRead,
		protocolBytesWritten,
		packetsRead,
		packetsWritten,
		transportBytesRead,
		transportBytesWritten;
	
	public ProtocolLayerInfo() {
		// Delegates to the six-argument constructor, so all counters start at zero and time is
		// now.
		this(0, 0, 0, 0, 0, 0);
	}
	
	/**
	 * Byte counts fill both protocol and transport fields: (100, 50, 2, 1) gives protocol and
	 * transport bytes of 100 read and 50 written.
	 */
	public ProtocolLayerInfo(long byt, long bytw, long pkt, long pktw) {
		this.time = System.currentTimeMillis();
		this.protocolBytesRead = byt;
		this.protocolBytesWritten = bytw;
		this.packetsRead = pkt;
		this.packetsWritten = pktw;
		this.transportBytesRead = byt;
		this.transportBytesWritten = bytw;
	}
	
	public ProtocolLayerInfo(long protocolBytesRead, long protocolBytesWritten, long packetsRead, long packetsWritten, long transportBytesRead, long transportBytesWritten) {
		this.time = System.currentTimeMillis();
		this.protocolBytesRead = protocolBytesRead;
		this.protocolBytesWritten = protocolBytesWritten;
		this.packetsRead = packetsRead;
		this.packetsWritten = packetsWritten;
		this.transportBytesRead = transportBytesRead;
		this.transportBytesWritten = transportBytesWritten;
	}
	
	/**
	 * Copies the source's time rather than taking the current time, so the copy keeps the original
	 * moment.
	 */
	public ProtocolLayerInfo(ProtocolLayerInfo src)
	{
		this.time = src.time;
		this.protocolBytesRead = src.protocolBytesRead;
		this.protocolBytesWritten = src.protocolBytesWritten;
		this.packetsRead = src.packetsRead;
		this.packetsWritten = src.packetsWritten;
		this.transportBytesRead = src.transportBytesRead;
		this.transportBytesWritten = src.transportBytesWritten;
	}
	
	@Override
	public String toString() {
		return "ProtocolLayerInfo [time=" + time + ", transport bytes (r/w)=" + transportBytesRead + "/" + transportBytesWritten 
				+ ", protocol bytes (r/w)=" + protocolBytesRead + "/" + protocolBytesWritten
				+ ", packets (r/w)=" + packetsRead + "/" + packetsWritten + "]";
	}
}
