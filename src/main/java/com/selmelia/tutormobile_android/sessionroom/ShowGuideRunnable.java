package com.selmelia.tutormobile_android.sessionroom;

/**
 * Shows the login prompt and pauses recorded playback once the playback limit is passed.
 */
class ShowGuideRunnable
  implements Runnable
{
  final TutorSessionRoomActivity activity;
  
  ShowGuideRunnable(TutorSessionRoomActivity activity) {
    this.activity = activity;
  }
  
  public void run()
  {
    this.activity.showLoginDialog();
    this.activity.pauseForGuest();
  }
}
