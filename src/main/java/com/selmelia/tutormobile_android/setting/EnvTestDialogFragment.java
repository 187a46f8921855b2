/*
 * Full-screen dialog that walks the user through a ViewPager of audio test pages. Page 0 shows a
 * silent-mode notice. Page 1 pulses a ripple animation when the AudioLevelMonitor reports
 * amplitude above 0.2. Page 2 loops the ripple beside a volume seek bar. Page 3 shows a pass or
 * fail result from the pager adapter's passed flag. Page views are found by their position tag,
 * and volume key releases refresh pages 0 and 2.
 */
package com.selmelia.tutormobile_android.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.k.a.ApiResult;
import com.k.b.TaskListener;
import com.selmelia.tutormobile_android.MainActivity;
import com.selmelia.tutormobile_android.base.AppSettings;
import com.selmelia.tutormobile_android.base.BaseFullScreenFragment;
import com.selmelia.tutormobile_android.util.AmplitudeListener;
import com.selmelia.tutormobile_android.util.AudioLevelMonitor;
import com.obleno.ObleNo;
import com.view.PhotoViewPager;
import com.vipabc.vipmobile.R;

import java.io.File;

public class EnvTestDialogFragment
  extends BaseFullScreenFragment
  implements DialogInterface.OnKeyListener, ViewPager.OnPageChangeListener, TaskListener, AmplitudeListener
{
  private ImageView closeImage;
  private TextView titleText;
  private Button closeButton;
  PhotoViewPager viewPager;
  private EnvTestPagerAdapter pagerAdapter;
  AnimationDrawable rippleDrawable;
  private Handler handler;
  MainActivity mainActivity;
  AudioManager audioManager;
  AudioLevelMonitor recorder;
  ObleNo mobileApi;
  AppSettings appPreferences;
  int volumeLevel;
  /**
   * The recording goes to this fixed name inside the app cache directory, so each test reuses the
   * same path.
   */
  private final String recordFileName = "TEST_RECORD_NAME";
  
  public static EnvTestDialogFragment newInstance()
  {
    EnvTestDialogFragment fragment = new EnvTestDialogFragment();
    
    return fragment;
  }
  
  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    if ((activity instanceof MainActivity)) {
      this.mainActivity = ((MainActivity)activity);
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    this.audioManager = ((AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE));
    // The monitor reports back through onAmplitudeChanged on this fragment.
    this.recorder = new AudioLevelMonitor(this, getActivity().getCacheDir().getAbsolutePath() + File.separator + recordFileName, 100);
    this.mobileApi = ObleNo.getInstance(getActivity());
    this.appPreferences = AppSettings.getInstance(getActivity());
    this.handler = new Handler();
    getActivity().runOnUiThread(new RippleDrawableLoader(this));
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View rootView = inflater.inflate(R.layout.dialogfragment_env_test, container, false);
    this.closeImage = ((ImageView)rootView.findViewById(R.id.closeImage));
    this.titleText = ((TextView)rootView.findViewById(R.id.textTitle));
    this.closeButton = ((Button)rootView.findViewById(R.id.buttonClose));
    this.viewPager = ((PhotoViewPager)rootView.findViewById(R.id.viewPager));
    showContent(rootView.findViewById(R.id.contentRelative), R.anim.zoom_in, R.anim.zoom_out, false);
    setBackgroundView(rootView.findViewById(R.id.rootRelative));
    this.closeImage.setOnClickListener(new LeaveTestClickListener(this));
    // Touches outside do not dismiss the dialog. The close image's LeaveTestClickListener is the
    // way out, and back is consumed by onKey.
    getDialog().setCanceledOnTouchOutside(false);
    return rootView;
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    // The adapter is created here, after the views exist. Until then pagerAdapter is null, which
    // the page 3, seek-bar, silent-notice and amplitude paths check.
    this.pagerAdapter = new EnvTestPagerAdapter(this, getActivity());
    this.viewPager.setAdapter(this.pagerAdapter);
    this.viewPager.setLocked(true);
    this.viewPager.addOnPageChangeListener(this);
    getDialog().setOnKeyListener(this);
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
  }
  
  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
  
  @Override
  public void onPageSelected(int position)
  {
    // Page 1 attaches the shared ripple drawable, hides it and rewinds it to frame 0, so it stays
    // still until playRipple runs it on loud input; rippleDrawable must already be set here.
    if (position == 1)
    {
      View view = this.viewPager.findViewWithTag(Integer.valueOf(position));
      if (view != null) {
        ImageView rippleView = (ImageView)view.findViewById(R.id.imageSoundRipple);
        rippleView.setBackgroundDrawable(this.rippleDrawable);
        this.rippleDrawable.setVisible(false, true);
        this.rippleDrawable.selectDrawable(0);
      }
    }
    else if (position == 2)
    {
      // Page 2 reuses the same drawable in looping mode, restarting it from frame 0.
      View view = this.viewPager.findViewWithTag(Integer.valueOf(position));
      if (view != null) {
        ImageView rippleView = (ImageView)view.findViewById(R.id.imageSoundRipple);
        rippleView.setBackgroundDrawable(this.rippleDrawable);
        this.rippleDrawable.setOneShot(false);
        this.rippleDrawable.setVisible(true, true);
        this.rippleDrawable.selectDrawable(0);
        this.rippleDrawable.start();
      }
    }
    else if ((position == 3) && (this.pagerAdapter != null))
    {
      View view = this.viewPager.findViewWithTag(Integer.valueOf(position));
      if (view != null) {
        TextView subjectText = (TextView)view.findViewById(R.id.textSubject);
        TextView secSubjectText = (TextView)view.findViewById(R.id.textSecSubject);
        ImageView illustrationImage = (ImageView)view.findViewById(R.id.imageStepIllustration);
        Button okButton = (Button)view.findViewById(R.id.buttonNext);
        // The passed flag picks each text, image and button label. A pass shows testPassed,
        // excellent and the normal illustration; a failure shows checkEarphone, contactService and
        // tryAgain.
        subjectText.setText(getString(this.pagerAdapter.passed ? R.string.empty : R.string.checkEarphone));
        secSubjectText.setText(getString(this.pagerAdapter.passed ? R.string.testPassed : R.string.contactService));
        illustrationImage.setImageResource(this.pagerAdapter.passed ? R.drawable.step4_illustration : R.drawable.step4_illustration_failed);
        okButton.setText(getString(this.pagerAdapter.passed ? R.string.excellent : R.string.tryAgain));
        // The close button is disabled after a pass and enabled after a failure.
        this.closeButton.setClickable(!this.pagerAdapter.passed);
        this.closeButton.setEnabled(!this.pagerAdapter.passed);
      }
    }
  }
  
  @Override
  public void onPageScrollStateChanged(int state) {}
  
  private void syncVolumeSeekBar() {
    if (this.pagerAdapter != null) {
      View view = this.viewPager.findViewWithTag(Integer.valueOf(2));
      if (view != null) {
        SeekBar seekBar = (SeekBar)view.findViewById(R.id.seekBar);
        // Mirrors the STREAM_MUSIC volume after a volume key changes it.
        seekBar.setProgress(this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
      }
    }
  }
  
  private void updateSilentNotice() {
    if (this.pagerAdapter != null) {
      View view = this.viewPager.findViewWithTag(Integer.valueOf(0));
      if (view != null) {
        TextView textView = (TextView)view.findViewById(R.id.textSilent);
        // The notice is hidden only in normal ringer mode; both silent and vibrate show it.
        if (this.audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
          textView.setVisibility(View.INVISIBLE);
        } else {
          textView.setVisibility(View.VISIBLE);
        }
      }
    }
  }
  
  public void playRipple()
  {
    if (this.rippleDrawable != null)
    {
      // Starting only when the ripple is not running keeps loud samples from restarting a pulse in
      // progress; a RippleStopper is posted 1500 ms later.
      if (!this.rippleDrawable.isRunning()) {
        this.rippleDrawable.setOneShot(true);
        getActivity().runOnUiThread(new RippleStarter(this));
        
        this.handler.postDelayed(new RippleStopper(this), 1500L);
      }
    }
  }
  
  @Override
  public void onAmplitudeChanged(double amplitude)
  {
    Log.i("EnvTestDialogFragment", "Volume: " + amplitude);
    if ((this.pagerAdapter != null) && (amplitude > 0.2D) && (this.viewPager.getCurrentItem() == 1)) {
      playRipple();
    }
    
    // The value is truncated to tenths: an amplitude of 0.37 gives 3 and 0.09 gives 0. It is
    // stored on every callback, whatever the page.
    this.volumeLevel = ((int)(amplitude * 10.0D));
  }
  
  @Override
  public void onTaskSuccess(int taskId, Object result, ApiResult apiResult)
  {}
  
  @Override
  public void onTaskFailed(int taskId, ApiResult apiResult)
  {}
  
  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent)
  {
    // The back key is consumed, volume keys refresh the volume and ringer pages
    boolean result = true;
    if (keyCode != KeyEvent.KEYCODE_BACK) {
      // Returning false leaves non-back keys unconsumed, so their normal handling still runs. Only
      // the key-up of a volume key on page 2 or 0 triggers a refresh.
      result = false;
      if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
        if ((this.viewPager.getCurrentItem() == 2) || (this.viewPager.getCurrentItem() == 0)) {
          switch (keyCode) {
          case KeyEvent.KEYCODE_VOLUME_DOWN: 
          case KeyEvent.KEYCODE_VOLUME_UP: 
            if (this.viewPager.getCurrentItem() == 2) {
              syncVolumeSeekBar();
            }
            else if (this.viewPager.getCurrentItem() == 0) {
              updateSilentNotice();
            }
            break;
          default:
            break;
          }
        }
      }
    }
    
    return result;
  }
}
