/*
 * Builds the four pages of an audio test shown in the pager of EnvTestDialogFragment: an intro, a
 * recording step, a playback step with volume and pass/fail buttons, and a result page. Each page
 * is inflated fresh and wired to a small listener that holds this adapter and reaches the
 * fragment's recorder, audio manager and pager through it. The listeners advance the test with
 * setCurrentItem and store the outcome in the shared passed flag, which the result page reads when
 * it is built.
 */
package com.selmelia.tutormobile_android.setting;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vipabc.vipmobile.R;

class EnvTestPagerAdapter extends PagerAdapter {
    /**
     * Set true by PlaySuccessClickListener and false by PlayFailClickListener. The result page and
     * EnvTestActionClickListener read it to choose between pass and retry.
     */
    public boolean passed;
    private Context context ;
    private LayoutInflater inflater;
    private Handler handler;



    /**
     * passed starts false, so a result page built before any answer shows the failure texts.
     */
    public EnvTestPagerAdapter(EnvTestDialogFragment fragment, Context context) {
        super();
        this.fragment = fragment;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        passed = false;
        handler = new Handler();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE; //this is important to update the view at destroyItem().
    }

    @Override
    public int getCount() {
        // Page order is 0 intro, 1 record, 2 playback, 3 result, and the switch below handles
        // exactly these positions.
        return 4;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        switch (position){
            case 0:
                view = inflater.inflate(R.layout.page_env_test, container, false);
                ImageView imageStep = (ImageView) view.findViewById(R.id.imageStep);
                ImageView imageStepIllustration = (ImageView) view.findViewById(R.id.imageStepIllustration);
                TextView textSubject = (TextView) view.findViewById(R.id.textSubject);
                TextView textSecSubject = (TextView) view.findViewById(R.id.textSecSubject);
                TextView textSilent = (TextView) view.findViewById(R.id.textSilent);
                Button buttonNext = (Button) view.findViewById(R.id.buttonNext);

                imageStep.setImageResource(R.drawable.step1);
                imageStepIllustration.setImageResource(R.drawable.step1_illustration);
                textSubject.setText(fragment.getString(R.string.step1Msg));
                fragment.getBaseActivity().setMaterialRippleLayout(buttonNext);
                buttonNext.setText(fragment.getString(R.string.startTest));
                buttonNext.setOnClickListener(new EnvTestNextClickListener(this));
                // The silent warning shows whenever the ringer is not in normal mode, so both
                // silent and vibrate modes show it.
                textSilent.setVisibility(fragment.audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL? View.INVISIBLE : View.VISIBLE);
                textSecSubject.setVisibility(View.GONE);
                view.setTag(position);
                break;

            case 1:
                // RecordButtonClickListener reads the button's label as its state, so every
                // freshly built page starts out not recording.
                view = inflater.inflate(R.layout.page_env_test, container, false);
                ImageView imageStep1 = (ImageView) view.findViewById(R.id.imageStep);
                ImageView imageStepIllustration1 = (ImageView) view.findViewById(R.id.imageStepIllustration);
                ImageView imageSoundRipple = (ImageView) view.findViewById(R.id.imageSoundRipple);
                TextView textSubject1 = (TextView) view.findViewById(R.id.textSubject);
                TextView textSecSubject1 = (TextView) view.findViewById(R.id.textSecSubject);
                Button buttonNext1 = (Button) view.findViewById(R.id.buttonNext);

                imageStep1.setImageResource(R.drawable.step2);
                imageStepIllustration1.setImageResource(R.drawable.step2_illustration);
                textSubject1.setText(fragment.getString(R.string.step2Msg1));
                textSecSubject1.setText(fragment.getString(R.string.step2Msg2));
                fragment.getBaseActivity().setMaterialRippleLayout(buttonNext1);
                buttonNext1.setText(fragment.getString(R.string.recordVoice));

                buttonNext1.setOnClickListener(new RecordButtonClickListener(this, buttonNext1, imageSoundRipple));

                // prepareRecording runs about 200 ms after each build of this page, on this
                // thread's looper. The pager can build a neighbouring page ahead of showing it, so
                // this may run while the intro page is still visible.
                new Handler().postDelayed(new StartRecordingRunnable(this), 200);

                view.setTag(position);
                break;
            case 2:
                view = inflater.inflate(R.layout.page_env_test_play, container, false);
                ImageView imageSoundRipple1 = (ImageView) view.findViewById(R.id.imageSoundRipple);
                TextView textSubject2 = (TextView) view.findViewById(R.id.textSubject);
                SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);
                Button buttonFail = (Button) view.findViewById(R.id.buttonFail);
                Button buttonSuccess = (Button) view.findViewById(R.id.buttonSuccess);

                textSubject2.setText(fragment.getString(R.string.playing));
                // The bar spans 0 to the music stream's maximum index and starts at the current
                // index. Its progress values are therefore volume indexes that
                // VolumeChangeListener passes straight on.
                seekBar.setMax(fragment.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                seekBar.setProgress(fragment.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                seekBar.setOnSeekBarChangeListener(new VolumeChangeListener(this));
                fragment.getBaseActivity().setMaterialRippleLayout(buttonFail);
                fragment.getBaseActivity().setMaterialRippleLayout(buttonSuccess);


                // Both answer buttons get the ripple image so they can clear its background after
                // stopping the fragment's ripple animation.
                buttonFail.setOnClickListener(new PlayFailClickListener(this, imageSoundRipple1));

                buttonSuccess.setOnClickListener(new PlaySuccessClickListener(this, imageSoundRipple1));

                view.setTag(position);
                break;
            case 3:
                view = inflater.inflate(R.layout.page_env_test, container, false);
                ImageView imageStep11 = (ImageView) view.findViewById(R.id.imageStep);
                ImageView imageStepIllustration11 = (ImageView) view.findViewById(R.id.imageStepIllustration);
                TextView textSubject11 = (TextView) view.findViewById(R.id.textSubject);
                TextView textSecSubject11 = (TextView) view.findViewById(R.id.textSecSubject);
                Button buttonNext11 = (Button) view.findViewById(R.id.buttonNext);
                // The second line takes the subject's colour, so both result lines match.
                textSecSubject11.setTextColor(textSubject11.getCurrentTextColor());
                imageStep11.setImageResource(R.drawable.step4);
                // Every element of this page is chosen by passed. For example, after a pass the
                // button shows the excellent label and a click resets the result; after a fail it
                // shows try again and a click returns to page 1.
                imageStepIllustration11.setImageResource(passed? R.drawable.step4_illustration : R.drawable.step4_illustration_failed);
                textSubject11.setText(fragment.getString(passed? R.string.empty : R.string.checkEarphone));
                textSecSubject11.setText(fragment.getString(passed? R.string.testPassed : R.string.contactService));
                fragment.getBaseActivity().setMaterialRippleLayout(buttonNext11);
                buttonNext11.setText(fragment.getString(passed ? R.string.excellent : R.string.tryAgain));
                buttonNext11.setOnClickListener(new EnvTestActionClickListener(this));
                view.setTag(position);
                break;

        }
        // The view itself is the page key, which isViewFromObject compares by identity.
        container.addView(view);
        return view;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.i("EnvTestDialogFragment","destroy " + position);
        // this is called when notifyDatasetChanged()

        try {
            // The cast expects each page root to be a RelativeLayout. Any exception here is
            // printed and swallowed.
            container.removeView((RelativeLayout) object);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((RelativeLayout) object);
    }






    /**
     * The owning dialog fragment. Every listener this adapter creates reaches shared state through
     * this field.
     */
    final EnvTestDialogFragment fragment;


}
