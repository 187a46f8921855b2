/*
 * Landing screen for free sessions: a grid of categories under a header holding a banner, a title
 * and login and register buttons. onCreate picks the column count from the screen width, and
 * onCreateView builds the header and an empty grid. onActivityCreated shows progress and requests
 * the categories. onTaskSuccess then sizes the header from the fragment's view dimensions, loads
 * the banner, and installs the adapter, span size lookup and item click handler. Login clears the
 * session and goes to sign-in; register opens the passport page.
 */
package com.selmelia.tutormobile_android.freesession;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.k.b.TaskListener;
import com.k.a.ApiResult;
import com.selmelia.tutormobile_android.MainActivity;
import com.selmelia.tutormobile_android.base.BaseFragment;
import com.selmelia.tutormobile_android.util.ImageLoaderHelper;
import com.selmelia.tutormobile_android.util.TutorMobileUtils2;
import com.obleno.ObleNo;
import com.obleno.common.data.CategoryInfo;
import com.obleno.common.data.SessionBanner;
import com.vipabc.vipmobile.R;
import com.view.ViewUtil;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FreeSessionFragment extends BaseFragment implements View.OnClickListener,TaskListener {

    private ImageView bgImage;

    private LinearLayout titleLayout;
    private TextView enTitleText;

    private Button loginButton;
    private Button registerButton;

    private RecyclerView recyclerGrid;

    /**
     * Filled from the successful category result in onTaskSuccess.
     */
    ArrayList<CategoryInfo> categories;

    private SessionBanner freeSessionData;

    private ObleNo userApi;
    private ImageLoaderHelper imageLoader;

    private MainActivity mainActivity;

    FreeSessionDetailFragment detailFragment;

    private boolean loading;
    private final String tag = "FreeSessionFragment";

    GridLayoutManager gridLayoutManager;

    private View headerView;

    private int columns;


    ExecutorService executor ;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainActivity) {
            mainActivity = (MainActivity) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userApi = ObleNo.getInstance(getActivity());
        imageLoader = ImageLoaderHelper.getInstance(getActivity());

        executor = Executors.newSingleThreadExecutor();

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // Five columns only on extra-large tablets wider than 2400px; four otherwise.
        boolean isXLargeTablet = TutorMobileUtils2.isXLargeTablet(getActivity());
        boolean is4K = isXLargeTablet && width > 2400;
        columns = is4K?5:4;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_freesession_main, container, false);

        // Runs before recyclerGrid is assigned, so on first creation the header is inflated with a
        // null parent.
        initHeader(inflater);

        recyclerGrid = (RecyclerView) view.findViewById(R.id.recyclerGrid);

        gridLayoutManager = new GridLayoutManager(getActivity(),columns);
        recyclerGrid.setHasFixedSize(true);
        recyclerGrid.setLayoutManager(gridLayoutManager);
        ViewUtil.setOverScrollColor(recyclerGrid, getResources().getColor(R.color.theme_color));

        return view;
    }

    private void initHeader(LayoutInflater inflater) {
        headerView = inflater.inflate(R.layout.item_free_session_header, recyclerGrid, false);
        titleLayout = (LinearLayout)headerView.findViewById(R.id.titleLinear);

        enTitleText = (TextView)headerView.findViewById(R.id.enTitleText);
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Montserrat-Light.otf");
        enTitleText.setTypeface(font);

        loginButton = (Button)headerView.findViewById(R.id.loginButton);
        registerButton = (Button)headerView.findViewById(R.id.registerButton);
        bgImage = (ImageView)headerView.findViewById(R.id.bgImage);
         // Logged-in users do not see the login and register buttons.
         if (userApi.isLoggedIn()) {
            loginButton.setVisibility(View.GONE);
            registerButton.setVisibility(View.GONE);
        }
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The progress indicator is dismissed only when task 19 succeeds.
        getBaseActivity().showProgress();
        userApi.fetchFreeVideoCategories(this,4);
    }

    @Override
    public void onResume() {
        super.onResume();

        loading = false;
    }

      @Override
    public void onTaskSuccess(int taskId, Object resultInfo, ApiResult apiResult) {
          Log.d(tag, "onTaskSuccess:" + apiResult.msg);

        // Only task 19 is handled; any other successful task is just logged.
        if (taskId == 19) {

            // Returns before touching any views when the fragment is detached.
            if (!isAdded()) {
                return;
            }

            freeSessionData = (SessionBanner)resultInfo;
            categories = freeSessionData.getCategoryInfo();

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, (int) (getView().getWidth() / 3.9));
            bgImage.setLayoutParams(layoutParams);

            // Copies the existing params so the title keeps its width and height when the margins
            // are set.
            RelativeLayout.LayoutParams text2Params = new RelativeLayout.LayoutParams(titleLayout.getLayoutParams());
            // The title is offset by 5.8% of the view width and 13.5% of its height; a 1080x1920
            // view gives 62 and 259.
            text2Params.setMargins((int)(getView().getWidth()*0.058),(int)(getView().getHeight()*0.135),0,0);
            titleLayout.setLayoutParams(text2Params);

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.NONE_SAFE)
                    .build();
            imageLoader.displayImage(freeSessionData.getSessionBannerUrl(), bgImage, options);

            // The adapter receives the header, the categories, the column count and the view size
            // to lay out its cells.
            FreeSessionGridAdapter adapter = new FreeSessionGridAdapter(getActivity(),headerView,categories,columns,getView().getWidth(),getView().getHeight());
            recyclerGrid.setAdapter(adapter);
            // Span sizes come from FreeSessionSpanSizeLookup, which is built with this adapter.
            gridLayoutManager.setSpanSizeLookup(new FreeSessionSpanSizeLookup(this,adapter));
            adapter.setOnItemClickListener(new FreeSessionItemClickHandler(this));

            mainActivity.setLoadingVisible(false);
            getBaseActivity().dismissProgress();
        }
    }

    @Override
    public void onTaskFailed(int taskId, ApiResult apiResult) {
        Log.d(tag, "onTaskFailed:" + apiResult.msg);
        if (apiResult != null) {
            getBaseActivity().setEventTarget(apiResult);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity because this fragment handles clicks for both buttons.
        if(v == loginButton){
            // Clears the current session before moving to sign-in.
            userApi.clearSession();
            mainActivity.goToHomeSignin();
        }
        else if(v == registerButton){
            TutorMobileUtils2.openPassportPage(getActivity());
        }
    }
}
