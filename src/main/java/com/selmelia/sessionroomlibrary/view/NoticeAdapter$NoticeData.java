package com.selmelia.sessionroomlibrary.view;

/**
 * One notice: its message text, its id, and the adapter that created it.
 */
class  NoticeAdapter$NoticeData {
	public  String msg;
	public String msgId;
	final NoticeAdapter adapter;

	NoticeAdapter$NoticeData(NoticeAdapter adapter) {
		this.adapter = adapter;
	}
}
