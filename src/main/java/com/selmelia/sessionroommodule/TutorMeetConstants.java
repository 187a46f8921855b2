/*
 * Shared constants for the session room: server hosts that start empty, fixed application and
 * codec names, role and chat receiver names, room types, help message and session log codes, and
 * the event names of recorded sessions. Only the host fields can be reassigned at run time;
 * everything else is final.
 */
package com.selmelia.sessionroommodule;

/**
 * Names, hosts and codes shared by the session logic and the session room servers.
 */
public class TutorMeetConstants {
	/** Hosts ("host" or "host:port"), set by Connection.start and PlaybackConnection.start. */
	public static String LOG_HOST = "";
	/**
	 * These are not final, so any code can reassign them after they start out empty.
	 */
	public static String TUTOR_CONSOLE_APP_HOST = "";
	public static String MOB_API_HOST = "";
	/** Full URL that glass webcast rooms copy their chat to; unset, nothing is sent. */
	public static String GLASS_MSG_SERVER_HOST = "";

	public static final String WEB_PROTOCOL = "http";
	public static final String WEB_APP_NAME = "tutormeetweb";
	public static final String APP_NAME = "tutormeet";
	public static final String PLAYBACK_APP_NAME = "tutormeetplayback";
	public static final String TUTOR_CONSOLE_APP_NAME = "tutorconsole";
	public static final String AUDIO_CODEC = "Nellymoser";

	/**
	 * UserInProcess compares a user's role text with ROLE_COORDINATOR and ROLE_COHOST, and a user
	 * with either role becomes the consultant there. UpdateUserProcess reacts only to
	 * ROLE_COORDINATOR.
	 */
	public static final String ROLE_STUDENT = "student";
	public static final String ROLE_COORDINATOR = "coordinator";
	public static final String ROLE_COHOST = "cohost";
	/** Chat receivers: the whole room, and IT support. */
	public static final String EVERYONE = "All";
	public static final String IT = "IT";
	public static final String CUSTOMER_SUPPORT = "CustomerSupport";
	public static final String PRESENTER_VIDEO_NAME = "presenter";

	/**
	 * The room type codes run from 0 to 4 with no gaps, so a new type needs a value outside that
	 * range.
	 */
	public static final int ROOM_TYPE_NORMAL = 0;
	public static final int ROOM_TYPE_WEBCAST1 = 1;
	public static final int ROOM_TYPE_10MIN_SHORT_SESSION = 2;
	public static final int ROOM_TYPE_20MIN_SHORT_SESSION = 3;
	public static final int ROOM_TYPE_TUTORGLASS_WEBCAST = 4;

	/** Help message types, sent to addHelpMsg and returned in its code. */
	public static final int HELP_MSG_USER_CLICKED = 1;
	public static final int HELP_MSG_USER_NOT_SATISFIED = 2;
	public static final int HELP_MSG_CONSULTANT = 3;
	/**
	 * The status codes reuse the values 0 to 2. The value 1 means HELP_MSG_USER_CLICKED as a type
	 * but HELP_MSG_STATUS_PROCESSING as a status, so read it according to the field it came from.
	 */
	public static final int HELP_MSG_STATUS_WAITING = 0;
	public static final int HELP_MSG_STATUS_PROCESSING = 1;
	public static final int HELP_MSG_STATUS_DONE = 2;

	/** Session log codes (AddSessionLog). */
	public static final int LOG_LOGIN_FAIL = 1;
	public static final int LOG_LOGOUT = 2;
	public static final int LOG_FMS_RELAY = 3;
	public static final int LOG_MIC_GAIN = 4;
	public static final int LOG_MIC_MUTE = 5;
	public static final int LOG_MIC_VOL = 6;
	public static final int LOG_SPEAKER_VOL = 7;
	public static final int LOG_PLAYBACK = 8;
	public static final int LOG_RECONNECT_SESSION = 9;
	/**
	 * HOST_IDENTIFY continues the log code numbering at 10, so a new code must take a value that 1
	 * to 10 do not already use.
	 */
	public static final int HOST_IDENTIFY = 10;

	/** Event types of a recorded session's event log lines ("time-type-params"). */
	public static final String PLAYBACK_INIT_EVENT = "init";
	/**
	 * None of these names contains a hyphen, so each fits between the hyphens of a
	 * time-type-params line. A new event name must not contain one either.
	 */
	public static final String PLAYBACK_RECORD_EVENT = "record";
	public static final String PLAYBACK_LOGOUT_EVENT = "logout";
	public static final String PLAYBACK_PAGE_EVENT = "page";
	public static final String PLAYBACK_SHAPE_EVENT = "shape";
	public static final String PLAYBACK_CHAT_EVENT = "chat";
	public static final String PLAYBACK_CLAP_HANDS_EVENT = "clap";
	public static final String PLAYBACK_POINTER_EVENT = "pointer";
	public static final String PLAYBACK_MOUSE_EVENT = "mouse";
	public static final String PLAYBACK_DELETE_SHAPE_EVENT = "deleteShape";
}
