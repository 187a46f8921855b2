/*
 * Recording playback details kept in public fields, all strings except the int server.
 */
package com.obleno.common.data;

public class VideoRecordInfo {
	public int server;
	public String recordType; 
	public String materialUrl; 
	public String compStatus; 
	public String videoName;
	public String randStr;
	public String blockBanner; 
	public String valid; 
	public String serverIP; 
	public String isInternal;
}
