/*
 * Shows a class session's homework in a full-screen dialog fragment. The video, session and
 * consultant objects arrive as serialized arguments, the header is filled from them, and
 * onCreateView starts the homework fetch with the fragment itself as listener. The reply comes
 * back through onTaskSuccess. Task 48 delivers the homework record and leads to one of three
 * views: an empty message, a fresh question list with every answer unchecked, or a scored view.
 * Task 49 delivers a HomeworkResult and switches to the scored view. The back key and the back
 * image both go through dismissFragment, which cancels network work only while the progress layout
 * is still visible.
 */
package com.selmelia.tutormobile_android.sessioninfo;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.k.b.TaskListener;
import com.k.a.ApiResult;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.selmelia.tutormobile_android.base.AppSettings;
import com.selmelia.tutormobile_android.base.BaseFragment;
import com.selmelia.tutormobile_android.util.DateUtils;
import com.selmelia.tutormobile_android.util.ImageLoaderHelper;
import com.obleno.ObleNo;
import com.obleno.common.data.ClassSessionInfo;
import com.obleno.common.data.ConsultantInfo;
import com.obleno.common.data.HomeworkRecord;
import com.obleno.common.data.HomeworkResult;
import com.obleno.common.data.SessionInfo;
import com.vipabc.vipmobile.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own network listener and as the dialog's key listener, so both replies and key
 * presses land on this instance.
 */
public class HomeworkFragment extends BaseFragment implements TaskListener,DialogInterface.OnKeyListener {

    /**
     * Graded result from task 49; showHomeworkList(true) reads it for the score text and the
     * scored adapter.
     */
    private HomeworkResult homeworkScore;
    private RelativeLayout progressLayout;
    private RelativeLayout contentLayout;
    private ProgressWheel progressWheel;
    private RelativeLayout scoreLayout;
    private SessionInfo sessionInfo;
    private ClassSessionInfo videoInfo;
    private ConsultantInfo consultantInfo;
    private ImageView backImage;
    private TextView dateText;
    private TextView sessionTypeText;
    private TextView sessionTitleText;
    private TextView sessionEnTitleText;
    private TextView consultantText;
    private ImageView consultantImage;

    RecyclerView homeworkRecyclerView;

    HomeworkAdapter homeworkItemAdapter;
    ObleNo dataManager;
    private ImageLoaderHelper imageLoader;
    private AppSettings typeFormatter;
    /**
     * Answer state per question, keyed by zero-based question index. It is filled with false for
     * every question when an unanswered record arrives, so three questions give keys 0, 1 and 2.
     * It is package-private, so other classes in this package can reach it.
     */
    Map<Integer,Boolean> checkedStates=new HashMap<>();
    private SmoothScrollLayoutManager layoutManager;
    private Handler handler;

    public HomeworkFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the three info objects as Serializable arguments under fixed keys that onCreate reads
     * back, so a recreated fragment gets the same data.
     */
    public static HomeworkFragment newInstance(ClassSessionInfo sessionInfos,SessionInfo session,ConsultantInfo infos) {
        HomeworkFragment fragment = new HomeworkFragment();
        Bundle args = new Bundle();
        args.putSerializable("VIDEO_INFO", sessionInfos);
        args.putSerializable("SESSION_INFO",session);
        args.putSerializable("CONSULTANT_INFO",infos);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-frame style with the full-screen theme makes the dialog cover the whole screen.
        setStyle(STYLE_NO_FRAME, R.style.FullScreenAppTheme);
        Bundle bundle=getArguments();
        // Arguments are present only when the fragment was built through newInstance; without them
        // the three info fields stay null.
        if (bundle!=null){
            sessionInfo=(SessionInfo)bundle.getSerializable("SESSION_INFO");
            videoInfo=(ClassSessionInfo) bundle.getSerializable("VIDEO_INFO");
            consultantInfo=(ConsultantInfo)bundle.getSerializable("CONSULTANT_INFO");
        }
        handler=new Handler();

        dataManager=ObleNo.getInstance(getActivity());
        typeFormatter=AppSettings.getInstance(getActivity());
        imageLoader=ImageLoaderHelper.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_homework, container, false);
        progressLayout=(RelativeLayout) view.findViewById(R.id.progressRelative);
        progressWheel=(ProgressWheel)view.findViewById(R.id.progressWheel);
        contentLayout=(RelativeLayout)view.findViewById(R.id.conLayout);
        scoreLayout=(RelativeLayout)view.findViewById(R.id.scoreLayout);
        lineLayout=(RelativeLayout) view.findViewById(R.id.rl_line);
        scoreText=(TextView)view.findViewById(R.id.scoreText);
        emptyText=(TextView)view.findViewById(R.id.tv_empty);
        backImage=(ImageView) view.findViewById(R.id.backImage);
        dateText=(TextView) view.findViewById(R.id.dateText);
        sessionTypeText=(TextView) view.findViewById(R.id.sessionTypeText);
        sessionTitleText=(TextView) view.findViewById(R.id.sessionTitleText);
        sessionEnTitleText=(TextView) view.findViewById(R.id.sessionEnTitleText);
        consultantText=(TextView) view.findViewById(R.id.consultantText);
        consultantImage=(ImageView) view.findViewById(R.id.consultantImage);
        homeworkRecyclerView=(RecyclerView) view.findViewById(R.id.homeworkRecyclerView);

        // The header is filled only when video info arrived.
        if(videoInfo!=null){
            showSessionInfo();
        }


        consultantText.setText(consultantInfo.getFirstName()+" "+consultantInfo.getLastName());

        //顯示老師頭像
        imageLoader.displayCircleImage(consultantInfo.getConsultantImage(),consultantImage);

        layoutManager = new SmoothScrollLayoutManager(getContext());
        homeworkRecyclerView.setHasFixedSize(true);
        homeworkRecyclerView.setLayoutManager(layoutManager);

        backImage.setOnClickListener(new HomeworkBackClickListener(this));
        // Starts the homework request. Its reply is delivered to onTaskSuccess or onTaskFailed on
        // this fragment, and the progress layout stays up until then.
        dataManager.fetchHomework(this,videoInfo.getSessionSn());


        return view;
    }
        /**顯示課程資訊*/
        private void showSessionInfo(){
                // The start date is scaled by 1000 as a long, so a value such as 1,500,000,000
                // yields 1,500,000,000,000 instead of overflowing int arithmetic. Date, weekday
                // and time text are joined by single spaces.
                dateText.setText(DateUtils.formatYearMonthDay(getActivity(),videoInfo.getSessionStartDate()*1000L)+" "+videoInfo.getDayOfWeek(getActivity()) + " " + videoInfo.getSessionTimeText());
                sessionTypeText.setText(typeFormatter.getLocalizedText(videoInfo.getSessionType()));
                sessionTitleText.setText(videoInfo.getTitleLocal());
                // Falls back to the local title when the English title is null or empty.
                if (videoInfo.getTitle() != null && videoInfo.getTitle().length() > 0) {
                    sessionEnTitleText.setText(videoInfo.getTitle());
                } else {
                    sessionEnTitleText.setText(videoInfo.getTitleLocal());
                }
        }
        /**
         * Switches from the question area to the scored layout. isResult picks the source: true
         * uses the graded result from task 49, and false uses the already scored record from task
         * 48. The adapter gets only that source and null for the other. The score is padded with a
         * space on each side, so 85 shows as " 85 ".
         */
        private void showHomeworkList(boolean isResult){
            contentLayout.setVisibility(View.GONE);
            scoreLayout.setVisibility(View.VISIBLE);
            if (isResult){
                scoreText.setText(" "+homeworkScore.getScore()+" ");
                adapter=new ScoredHomeworkAdapter(this,null,homeworkScore);
                homeworkRecyclerView.setAdapter(adapter);
            }else{
                scoreText.setText(" "+homeworkData.getScore()+" ");
                adapter=new ScoredHomeworkAdapter(this,homeworkData,null);
                homeworkRecyclerView.setAdapter(adapter);
            }
        }

    /**
     * Homework record from task 48; it holds the questions and, once answered, a non-null score.
     */
    private HomeworkRecord homeworkData;
    private RelativeLayout lineLayout;
    private TextView scoreText;
    private TextView emptyText;
    private ScoredHomeworkAdapter adapter;

    /**
     * Task ids tell the two replies apart. Each result is stored before the isAdded check, so the
     * data is kept even after detaching, while views are touched only when attached.
     */
    @Override
    public void onTaskSuccess(int i, Object o, ApiResult apiResult) {
        // 48: homework record, 49: homework result
        if (i==48){
            homeworkData=(HomeworkRecord)o;
            if (!isAdded()) return;
            // An empty question list hides the progress, divider and list, and shows the empty
            // message instead.
            if(homeworkData.getQuestions().size()==0){
                progressLayout.setVisibility(View.GONE);
                lineLayout.setVisibility(View.GONE);
                homeworkRecyclerView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                if (progressLayout.isShown()){
                    dataManager.cancelAll();
                }
            }else{
                // A non-null score marks a record that was already answered, so it goes straight
                // to the scored view.
                if (homeworkData.getScore()!=null) {
                    //已作答
                    showHomeworkList(false);
                }else {
                    //未作答
                    for (int j=0;j<homeworkData.getQuestions().size();j++){
                        checkedStates.put(j,false);
                    }
                    // For an unanswered record, the adapter receives the fragment and the record.
                    homeworkItemAdapter=new HomeworkAdapter(this,homeworkData);
                    homeworkRecyclerView.setAdapter(homeworkItemAdapter);
                }
                // The progress layout is hidden in both non-empty branches after the adapter is
                // set. From then on, dismissFragment no longer cancels requests.
                progressLayout.setVisibility(View.GONE);
            }
        }else if (i==49){
            homeworkScore=(HomeworkResult)o;
            if(!isAdded()) return;
            showHomeworkList(true);
            // The activity-level progress is dismissed once the graded result is on screen.
            getBaseActivity().dismissProgress();
        }
    }

    /**
     * Failures are forwarded to the base activity through setEventTarget, and dropped when the
     * fragment is no longer attached.
     */
    @Override
    public void onTaskFailed(int i, ApiResult apiResult) {
        if (!isAdded()) return;
        getBaseActivity().setEventTarget(apiResult);
    }

    /**
     * Runs after onCreateView, when the dialog exists; it sets the window animation style and
     * routes the dialog's key events to onKey.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getDialog().setOnKeyListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();


    }


    /**
     * Only the press of the back key is handled: it closes through dismissFragment and returns
     * true to consume the event. The key release and every other key fall through to false,
     * leaving default handling to the dialog.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        switch (event.getAction()) {
            case  KeyEvent.ACTION_DOWN: {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        dismissFragment();
                        return true;
                }
            }
        }
        return false;
    }


    /**
     * Cancels all data manager requests only while the progress layout is visible, meaning the
     * first load has not finished, and then dismisses the dialog.
     */
    final void dismissFragment(){
        if (progressLayout.isShown()){
            dataManager.cancelAll();
        }
        dismiss();
    }

}
