/*
 * Holds a recording URL and a point count, and pulls the file name out of the URL.
 */
package com.obleno.common.data;

import android.util.Log;

public class ViewVideoData {

    public String recordingUrl;
    public int userPoint;
    String logTag = "ViewVideoData";

    /**
     * Cuts the URL at the first "file_name", splits on "&" and returns the text after "=" in that
     * piece. For example, "...?a=1&file_name=x.mp4&b=2" gives "x.mp4". A missing file_name, a
     * missing "=" or a null URL throws inside the try, and the method returns "".
     */
    public String getFileName() {
        String get = "";
        try {
            String startAtFileName = recordingUrl.substring(recordingUrl.indexOf("file_name"));
            String[] result = startAtFileName.split("&");

            for (int i = 0; i < result.length; i++) {
                if (result[i].startsWith("file_name")) {
                    get = result[i].split("=")[1];
                    Log.d(logTag, "get=" + get);
                    return get;
                }
            }
        } catch (Exception e) {
            Log.d(logTag, "getFileName=" + e);
        }
        return get;
    }
}
