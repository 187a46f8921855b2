package com.selmelia.tutormobile_android.sessionroom;

/**
 * Shows the login prompt and toggles recorded playback once the playback limit is passed.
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
    // Called on every run, so repeated runs toggle playback each time.
    this.activity.recordedPauseOrPLay();
  }
}
