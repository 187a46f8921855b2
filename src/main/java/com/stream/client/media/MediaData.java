/*
 * Base for a media payload: a type and a timestamp plus access to the bytes, by writing a range to
 * a stream, opening a stream, or reading the first byte.
 */
package com.stream.client.media;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

public abstract class MediaData implements Serializable {

    public MediaData() {
		
	}

    public MediaData(int type) {
        this.type = type;
    }

    public MediaData(int type, long timestamp) {
        this.type = type;
        this.timestamp = timestamp;
    }

    /**
     * Both stay -1 when the matching constructor argument is not given.
     */
    public int type = -1;
    public long timestamp = -1;

    public abstract int getSize();
    // 写出数据
    public abstract int writeTo(OutputStream out, int offset, int length)
            throws IOException;
    // 获取第一个字节
    public abstract int getFirstByte();
    public abstract InputStream openStream();

    @Override
    public String toString() {
        // Prints size, type and timestamp, as in "MediaData [128 9 1000]".
        StringBuilder sb = new StringBuilder("MediaData [");
        sb.append(getSize()).append(" ")
                .append(type).append(" ")
                .append(timestamp).append("]");
        return sb.toString();
    }

}
