/*
 * Toggles the recording step: the first click starts recording, and the next stops it, turns on
 * autoplay, clears the ripple and moves to the playback page.
 */
package com.selmelia.tutormobile_android.setting;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.vipabc.vipmobile.R;

class RecordButtonClickListener implements View.OnClickListener {
    final EnvTestPagerAdapter adapter;
    final Button button;
    final ImageView rippleView;

    RecordButtonClickListener(EnvTestPagerAdapter adapter, Button button, ImageView rippleView) {
        this.adapter = adapter;
        this.button = button;
        this.rippleView = rippleView;
    }

    @Override
    public void onClick(View view) {
        // The button label is the toggle state: it shows the record label until recording starts.
        // Page 1 is always rebuilt with that label, so each new visit starts from not recording.
        if(button.getText().toString().equals(adapter.fragment.getString(R.string.recordVoice))){
            adapter.fragment.recorder.startRecording();
            button.setText(adapter.fragment.getString(R.string.stopRecordVoice));
        }else {
            adapter.fragment.recorder.stopRecording();
            adapter.fragment.recorder.enableAutoPlay();
            adapter.fragment.rippleDrawable.stop();
            rippleView.setBackgroundDrawable(null);
            adapter.fragment.viewPager.setCurrentItem(2);

        }

    }
    }
