package com.stream.client.core.flv.rtmp;

/**
 * 不处理任何数据的 FlvDataSink
 *
 */
public final class FlvDataSink extends FlvDataAdapter {

}
