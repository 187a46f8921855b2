/*
 * JSON keys must match the field names Id, PlatformId and AppId exactly.
 */
package com.selmelia.pushserverlibrary.model;

// Fields are filled by Gson from the server response
public class AppInfo {
    private int Id;
    private int PlatformId;
    private int AppId;
}
