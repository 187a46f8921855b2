/*
 * Lists a session's vocabulary in a full-screen dialog. The session and consultant objects come in
 * as arguments and fill the header, and every onResume requests the vocabulary for the session's
 * material serial number. Task 16's reply fills the word count and a horizontal list whose adapter
 * receives this fragment. While the dialog has focus, the volume keys change the music stream, and
 * back closes through dismissFragment, which cancels requests only while the progress wheel is
 * shown. A media player held in a field is stopped and released on destroy.
 */
package com.selmelia.tutormobile_android.sessioninfo;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.k.b.TaskListener;
import com.k.a.ApiResult;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.selmelia.tutormobile_android.base.AppSettings;
import com.selmelia.tutormobile_android.base.BaseFragment;
import com.selmelia.tutormobile_android.util.DateUtils;
import com.selmelia.tutormobile_android.util.ImageLoaderHelper;
import com.obleno.ObleNo;
import com.obleno.common.data.ConsultantInfo;
import com.obleno.common.data.DictionaryEntry;
import com.obleno.common.data.SessionInfo;
import com.vipabc.vipmobile.R;

import java.util.ArrayList;

/**
 * 課堂單字
 */
public class VocabularyFragment extends BaseFragment implements TaskListener ,DialogInterface.OnKeyListener{

    private ProgressWheel progressWheel;
    private ImageView backImage;
    private TextView dateText;
    private TextView sessionTypeText;
    private TextView sessionTitleText;
    private TextView sessionEnTitleText;
    private TextView consultantText;
    private ImageView consultantImage;
    private TextView countText;
    private SessionInfo sessionInfo;
    private ConsultantInfo consultantInfo;
    private AppSettings typeFormatter;

    /**
     * Player held for playback; stopPlayback stops and releases it and clears the field, so a
     * later call finds null and does nothing.
     */
    private MediaPlayer mediaPlayer;
    private RecyclerView vocabularyRecyclerView;
    private ObleNo dataManager;
    private ArrayList<DictionaryEntry> vocabularyList;
    private VocabularyPreviewAdapter vocabularyAdapter;
    private ImageLoaderHelper imageLoader;
    private Handler handler;
    /**
     * Taken from the system in onCreate and used by onKey to change the music stream volume.
     */
    private AudioManager audioManager;

    public VocabularyFragment() {
    }


    /**
     * Arguments carry both objects under the keys that onCreate reads back.
     */
    public static VocabularyFragment newInstance(SessionInfo sessionInfo,ConsultantInfo consultantInfo) {
        VocabularyFragment fragment = new VocabularyFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("SESSION_INFO",sessionInfo);
        bundle.putSerializable("CONSULTANT_INFO",consultantInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.FullScreenAppTheme);
        Bundle bundle=getArguments();
        if (bundle!=null){
            sessionInfo=(SessionInfo)bundle.getSerializable("SESSION_INFO");
            consultantInfo=(ConsultantInfo)bundle.getSerializable("CONSULTANT_INFO");
        }
        // The audio service is looked up through the host activity, so this step needs the
        // fragment to be attached.
        audioManager=(AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        handler=new Handler();
        dataManager=ObleNo.getInstance(getActivity());
        typeFormatter=AppSettings.getInstance(getActivity());
        imageLoader=ImageLoaderHelper.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_vocabulary,container,false);
        progressWheel=(ProgressWheel) view.findViewById(R.id.progressWheel);
        backImage=(ImageView) view.findViewById(R.id.backImage);
        dateText=(TextView) view.findViewById(R.id.dateText);
        sessionTypeText=(TextView) view.findViewById(R.id.sessionTypeText);
        sessionTitleText=(TextView) view.findViewById(R.id.sessionTitleText);
        sessionEnTitleText=(TextView) view.findViewById(R.id.sessionEnTitleText);
        consultantText=(TextView) view.findViewById(R.id.consultantText);
        consultantImage=(ImageView) view.findViewById(R.id.consultantImage);
        countText=(TextView) view.findViewById(R.id.countText);
        vocabularyRecyclerView=(RecyclerView) view.findViewById(R.id.vocabularyRecyclerView);

        // Date and begin time are joined by a space; below, the English title falls back to the TW
        // title when it is null or empty.
        dateText.setText(DateUtils.formatWeekdayDate(getActivity(),sessionInfo.getSessionBeginDateTS())+" "+sessionInfo.getBeginTimeText());
        sessionTypeText.setText(typeFormatter.getLocalizedText(sessionInfo.getSessionTypeSn()));
        sessionTitleText.setText(sessionInfo.getSessionTitleLocal());
        if(sessionInfo.getSessionTitleEN()!=null && sessionInfo.getSessionTitleEN().length()>0){
            sessionEnTitleText.setText(sessionInfo.getSessionTitleEN());
        }else{
            sessionEnTitleText.setText(sessionInfo.getSessionTitleTW());
        }
        consultantText.setText(consultantInfo.getFirstName()+" "+consultantInfo.getLastName());
        //顯示老師頭像
        imageLoader.displayCircleImage(consultantInfo.getConsultantImage(),consultantImage);

        // Words scroll sideways in a horizontal linear list.
        LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);//指定方向
        vocabularyRecyclerView.setHasFixedSize(true);
        vocabularyRecyclerView.setLayoutManager(layoutManager);

        backImage.setOnClickListener(new VocabularyBackClickListener(this));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getDialog().setOnKeyListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back requests the list again and the reply replaces the
        // adapter. The third argument is a fixed string.
        dataManager.previewVocabulary(this,sessionInfo.getMaterialSn(),"100");
    }

    /**
     * Releasing the player here frees it once the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPlayback();
    }
    /** Stop the music if it is playing */
    private void stopPlayback() {
        // The null check makes a second call harmless. release frees the player's native
        // resources, and clearing the field keeps it from being used after release.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onTaskSuccess(int i, Object o, ApiResult apiResult) {
        // 16: vocabulary list loaded
        if (i==16&&o!=null){
            // The result is cast to the entry list and stored even when detached; the views are
            // touched only while the fragment is attached.
            vocabularyList=(ArrayList)o;
            if(!isAdded()) return;
            // The count string resource is formatted with the list size, so 12 entries pass 12.
            countText.setText(getString(R.string.countVocabulary,vocabularyList.size()));
            vocabularyAdapter=new VocabularyPreviewAdapter(this,vocabularyList);
            vocabularyRecyclerView.setAdapter(vocabularyAdapter);
        }
        // Hidden for any task id or null result, which also stops dismissFragment from cancelling
        // requests.
        progressWheel.setVisibility(View.GONE);
    }

    @Override
    public void onTaskFailed(int i, ApiResult apiResult) {
        if (!isAdded()) return;
        getBaseActivity().setEventTarget(apiResult);
    }


    /**
     * Volume up and down each adjust STREAM_MUSIC by one step, show the system volume panel, and
     * are consumed. Back closes the dialog. Key releases and all other keys return false.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN: {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,AudioManager.FLAG_SHOW_UI);
                        return true;
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                        return true;
                    case KeyEvent.KEYCODE_BACK:
                        dismissFragment();
                        return true;
                }
            }
        }
        return false;
    }
    /**
     * Cancels outstanding requests only while the progress wheel is visible, and then dismisses
     * the dialog.
     */
    final void dismissFragment(){
        if (progressWheel.isShown()){
            dataManager.cancelAll();
        }
        dismiss();
    }
}
