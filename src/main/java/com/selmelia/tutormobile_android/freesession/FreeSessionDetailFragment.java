/*
 * Full-screen dialog that lists the videos of one free-session category. The category arrives as a
 * serialized argument. onCreateView fills the title area and banner and attaches an adapter with
 * an empty video list. onActivityCreated then requests the category's videos, and onTaskSuccess
 * swaps in an adapter holding the returned data. Scrolling the list drives a parallax effect: the
 * banner moves at half speed, and the back button and title slide up within limits. The back key
 * and the back image both close the dialog through closePage.
 */
package com.selmelia.tutormobile_android.freesession;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.k.b.TaskListener;
import com.k.a.ApiResult;
import com.selmelia.tutormobile_android.MainActivity;
import com.selmelia.tutormobile_android.base.BaseFragment;
import com.selmelia.tutormobile_android.util.ImageLoaderHelper;
import com.selmelia.tutormobile_android.util.TutorMobileUtils2;
import com.obleno.ObleNo;
import com.obleno.common.data.CategoryInfo;
import com.obleno.common.data.VideoCategory;
import com.obleno.common.data.VideoInfo;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.vipabc.vipmobile.R;

import java.util.ArrayList;

public class FreeSessionDetailFragment extends BaseFragment
        implements DialogInterface.OnKeyListener,ObservableScrollViewCallbacks, TaskListener {

    /**
     * Shown until a successful task result arrives; closePage reads its visibility to decide
     * whether requests are still pending.
     */
    private ProgressWheel progressWheel;
    private MainActivity mainActivity;

    private ImageView bgImage;
    private LinearLayout titleLayout;
    private TextView titleText;
    private TextView engTitleText;
    private ImageView backImage;

    /**
     * Package-visible so HeaderSizeRunnable can resize it after layout.
     */
    View headerView;

    private ObservableRecyclerView recyclerList;

    private ObleNo taskManager;
    ImageLoaderHelper imageLoader;

    private VideoCategory sessionData;
    private CategoryInfo category;

    /**
     * Holds the value from getActionBarHeight; onScrollChanged uses it to cap how far the banner
     * can move up.
     */
    private int screenHeight;
    /**
     * Header height in pixels, converted from 200dp on tablets and 140dp otherwise;
     * HeaderSizeRunnable and onScrollChanged both read it.
     */
    int headerHeight;

    /**
     * The category is stored as a Serializable argument so it survives recreation of the fragment.
     */
    public static FreeSessionDetailFragment newInstance(CategoryInfo category) {
        FreeSessionDetailFragment fragment = new FreeSessionDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("CATEGORY",category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mainActivity stays null when the fragment is hosted by any other activity.
        if (activity instanceof MainActivity) {
            mainActivity = (MainActivity) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(2, R.style.FullScreenAppTheme);
        // Relies on the argument set by newInstance; without it getArguments() returns null.
        category = (CategoryInfo)getArguments().getSerializable("CATEGORY");

        taskManager = ObleNo.getInstance(getActivity());
        imageLoader = ImageLoaderHelper.getInstance(getActivity());

        headerHeight = (int) TutorMobileUtils2.dpToPx(TutorMobileUtils2.isTablet(getActivity())?200:140,getActivity());
        screenHeight = getBaseActivity().getActionBarHeight();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_free_session_detail, container, false);

        progressWheel = (ProgressWheel) rootView.findViewById(R.id.progressWheel);
        bgImage = (ImageView)rootView.findViewById(R.id.bgImage);
        // Inflated without a parent and handed to the adapter; HeaderSizeRunnable sets its size
        // later.
        headerView = inflater.inflate(R.layout.header_free_session_detail, null);

        backImage = (ImageView)rootView.findViewById(R.id.backImage);
        titleLayout = (LinearLayout)rootView.findViewById(R.id.titleLinear);
        titleText = (TextView)rootView.findViewById(R.id.textTitle);
        engTitleText = (TextView)rootView.findViewById(R.id.textEngTitle);


        recyclerList = (ObservableRecyclerView) rootView.findViewById(R.id.recyclerList);

        titleText.setText(category.getTitleLocal());
        engTitleText.setText(category.getTitleEn());

        // Color.parseColor throws IllegalArgumentException if the category's color code is not a
        // valid color string.
        titleText.setTextColor(Color.parseColor(category.getTextColorCode()));
        engTitleText.setTextColor(Color.parseColor(category.getTextColorCode()));

        Typeface font = Typeface.createFromAsset(
                getActivity().getAssets(),
                "fonts/Montserrat-Hairline.otf"
        );
        engTitleText.setTypeface(font);

        // Posted so that it runs after layout, when the root view's width is known.
        headerView.post(new HeaderSizeRunnable(this));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // A fixed size lets RecyclerView skip re-measuring itself when the adapter's content
        // changes.
        recyclerList.setHasFixedSize(true);
        recyclerList.setLayoutManager(layoutManager);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), 1);

        recyclerList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).size(1).color(Color.parseColor("#d7d7d7")).build());

        backImage.setOnClickListener(new BackClickListener(this));

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.NONE_SAFE)
                .build();

        imageLoader.displayImage(category.getBannerUrl(), bgImage, options);

        // Empty placeholder data so the list can show the header before any videos arrive.
        sessionData = new VideoCategory();
        ArrayList<VideoInfo> videos = new ArrayList<VideoInfo>();
        sessionData.setVideos(videos);

        FreeSessionDetailAdapter adapter = new FreeSessionDetailAdapter(this,sessionData,headerView);
        recyclerList.setAdapter(adapter);
        // Scroll callbacks from the observable list drive onScrollChanged.
        recyclerList.setScrollViewCallbacks(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The dialog window and key listener are set up here because getDialog() is available only
        // after the dialog has been created.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getDialog().setOnKeyListener(this);

        // The result comes back through onTaskSuccess or onTaskFailed.
        taskManager.fetchFreeVideoList(this,category.getIndex(),1);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onTaskSuccess(int taskId, Object resultInfo, ApiResult apiResult) {

        if (taskId == 20) {
            // The result is stored even when the fragment is detached, but the list is rebuilt
            // only while it is added, since its views may be gone.
            sessionData = (VideoCategory)resultInfo;

            if (!isAdded()) {
                return;
            }
            // A new adapter replaces the placeholder one instead of updating it.
            FreeSessionDetailAdapter adapter = new FreeSessionDetailAdapter(this,sessionData,headerView);
            recyclerList.setAdapter(adapter);
        }
        // Hidden after any successful task that reaches this line, so closePage no longer cancels
        // requests from then on.
        progressWheel.setVisibility(View.GONE);
    }

    @Override
    public void onTaskFailed(int taskId, ApiResult apiResult) {
        // A failure leaves the progress wheel visible and passes the error to the host activity
        // when one is attached.
        if (getBaseActivity() != null) {
            getBaseActivity().setEventTarget(apiResult);
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean result = false;

        // Only the back key is consumed; every other key passes through.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                closePage();
                result = true;
                break;
        }
        return result;
    }

    final void closePage(){
        // A visible wheel means the fetch is still pending, so outstanding requests are cancelled
        // before dismissing.
        if(progressWheel.isShown()){
            taskManager.cancelAll();
        }
        dismiss();
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        int baseColor = headerHeight;
        int toolbarHeight = backImage.getHeight();
        float pf = toolbarHeight;
        float padding = TutorMobileUtils2.dpToPx(TutorMobileUtils2.isTablet(getActivity())?17:9, getActivity()) * 2;
        // Scroll distance at which the back button starts to move: header height minus the back
        // image height and twice the padding. For example, 280 - (96 + 36) = 148.
        float headerTranslationY = (float)(baseColor - (int)(padding + pf));

        // The banner moves at half the scroll speed, clamped between the action bar height minus
        // the banner height and 0; a scrollY of 200 gives -100.
        float translationY = ScrollUtils.getFloat(-scrollY / 2, screenHeight - bgImage.getHeight(), 0);


        ViewHelper.setTranslationY(bgImage, translationY);
        float scale = (float)backImage.getHeight();
        translationY = scale + padding;

        ViewPropertyAnimator.animate(backImage).cancel();
        // The back button stays in place until the scroll passes headerTranslationY, then moves up
        // one-to-one, at most by its height plus padding. With a threshold of 148 and a scroll of
        // 200 it sits at -52, clamped at -132.
        float backTranslationY = ScrollUtils.getFloat(-(scrollY - headerTranslationY), -(int)translationY, 0);
        ViewHelper.setTranslationY(backImage, backTranslationY);
        // The title moves at half speed, up to half the header height plus half its own height.
        // Once the back button has moved, the title moves a further half of that offset.
        int r = headerHeight / 2 + titleLayout.getHeight()/2;
        translationY = (float)ScrollUtils.getFloat(-(scrollY / 2), -r, 0);
        if (backTranslationY < 0) {
            translationY += backTranslationY / 2;
        }
        ViewHelper.setTranslationY(titleLayout, translationY);
    }


    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }
}
