/*
 * Shows a session's teaching material in a full-screen dialog: a swipeable page viewer, a
 * horizontal thumbnail strip and a page counter, under a header built from the session and
 * consultant arguments. Each onResume requests the material pages by the material's serial number.
 * The reply for task 13 builds the page and thumbnail adapters, registers this fragment for page
 * changes, and reveals the counter and strip. After that, selecting a page keeps the thumbnail
 * selection and the counter in step. setFullScreen toggles the surrounding chrome, and the back
 * key goes through closeFragment, which cancels requests only while the progress wheel is shown.
 */
package com.selmelia.tutormobile_android.sessioninfo;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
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
import com.pager.anim.transform.PreviewPageTransformer;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.selmelia.tutormobile_android.MainActivity;
import com.selmelia.tutormobile_android.base.AppSettings;
import com.selmelia.tutormobile_android.base.BaseFragment;
import com.selmelia.tutormobile_android.util.DateUtils;
import com.selmelia.tutormobile_android.util.ImageLoaderHelper;
import com.obleno.ObleNo;
import com.obleno.common.data.ConsultantInfo;
import com.obleno.common.data.MaterialDetail;
import com.obleno.common.data.MaterialInfo;
import com.obleno.common.data.SessionInfo;
import com.view.PhotoViewPager;
import com.vipabc.vipmobile.R;

/**
 * 教材預覽
 */
public class MaterialPreviewFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener,TaskListener,DialogInterface.OnKeyListener{

    /**
     * Material description passed in as an argument; only its serial number is used, to request
     * the pages.
     */
    private MaterialDetail materialData;
    private RelativeLayout toolbarLayout;
    private ProgressWheel progressWheel;
    private ImageView backImage;
    private TextView dateText;
    private TextView sessionTypeText;
    private TextView sessionTitleText;
    private TextView sessionEnTitleText;
    private TextView consultantText;
    private ImageView consultantImage;
    private TextView pageNumberText;
    private SessionInfo sessionInfo;
    private ConsultantInfo consultantInfo;
    private AppSettings typeFormatter;
    private ObleNo dataManager;
    /**
     * Loaded pages from task 13, shared by the page adapter and the thumbnail adapter.
     */
    private MaterialInfo materialData2;
    private ThumbnailAdapter thumbnailAdapter;
    PhotoViewPager viewPager;
    RecyclerView recyclerView;
    ImageLoaderHelper imageLoader;
    /**
     * Set only when the host is a MainActivity; setFullScreen does nothing while it is null.
     */
    MainActivity mainActivity;

    public MaterialPreviewFragment() {

    }

    public static MaterialPreviewFragment newInstance(SessionInfo sessions,ConsultantInfo consultantInfo,MaterialDetail materialInfo){
        MaterialPreviewFragment fragment=new MaterialPreviewFragment();
        Bundle args=new Bundle();
        args.putSerializable("SESSION_INFO",sessions);
        args.putSerializable("CONSULTANT_INFO",consultantInfo);
        args.putSerializable("MATERIAL_INFO",materialInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Hosts of any other type leave mainActivity null.
        if (activity instanceof MainActivity) {
            mainActivity = (MainActivity) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.FullScreenAppTheme);
        Bundle bundle=getArguments();
        if (bundle!=null){
            sessionInfo=(SessionInfo)bundle.getSerializable("SESSION_INFO");
            materialData=(MaterialDetail) bundle.getSerializable("MATERIAL_INFO");
            consultantInfo=(ConsultantInfo)bundle.getSerializable("CONSULTANT_INFO");

        }
        imageLoader= ImageLoaderHelper.getInstance(getActivity());
        dataManager=ObleNo.getInstance(getActivity());
        typeFormatter=AppSettings.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_material_preview,container,false);
        toolbarLayout=(RelativeLayout) view.findViewById(R.id.toolbarRelative);
        progressWheel=(ProgressWheel) view.findViewById(R.id.progressWheel);
        backImage=(ImageView) view.findViewById(R.id.backImage);
        dateText=(TextView) view.findViewById(R.id.dateText);
        sessionTypeText=(TextView) view.findViewById(R.id.sessionTypeText);
        sessionTitleText=(TextView) view.findViewById(R.id.sessionTitleText);
        sessionEnTitleText=(TextView) view.findViewById(R.id.sessionEnTitleText);
        consultantText=(TextView) view.findViewById(R.id.consultantText);
        consultantImage=(ImageView) view.findViewById(R.id.consultantImage);
        pageNumberText=(TextView) view.findViewById(R.id.pageNumberText);
        viewPager=(PhotoViewPager) view.findViewById(R.id.viewPager);
        recyclerView=(RecyclerView) view.findViewById(R.id.recyclerView);

        // The header line joins the formatted begin date and the begin time with a space.
        dateText.setText(DateUtils.formatWeekdayDate(getActivity(), sessionInfo.getSessionBeginDateTS()) + " " + sessionInfo.getBeginTimeText());
        sessionTypeText.setText(typeFormatter.getLocalizedText(sessionInfo.getSessionTypeSn()));
        sessionTitleText.setText(sessionInfo.getSessionTitleLocal());
        // An English title that is null or empty falls back to the TW title.
        if(sessionInfo.getSessionTitleEN()!=null && sessionInfo.getSessionTitleEN().length()>0){
            sessionEnTitleText.setText(sessionInfo.getSessionTitleEN());
        }else{
            sessionEnTitleText.setText(sessionInfo.getSessionTitleTW());
        }
        consultantText.setText(consultantInfo.getFirstName()+" "+consultantInfo.getLastName());
        //顯示老師頭像
        imageLoader.displayCircleImage(consultantInfo.getConsultantImage(),consultantImage);

        // Horizontal linear layout for the thumbnail strip.
        LinearLayoutManager layoutManager1=new LinearLayoutManager(getActivity());
        layoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);//指定方向
        recyclerView.setLayoutManager(layoutManager1);
        recyclerView.setHasFixedSize(true);

        backImage.setOnClickListener(new PreviewClickListener(this));
        return view;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the dialog window's animation style and sends the dialog's key events to onKey.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        getDialog().setOnKeyListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Issued on every resume, so returning to the fragment fetches the pages again, and the
        // next reply rebuilds both adapters.
        dataManager.fetchMaterials(this,materialData.getMaterialSn());

    }



    /**
     * Only task 13 with a non-null result builds the viewer. Any other id or a null result just
     * hides the progress wheel without revealing the counter and strip.
     */
    @Override
    public void onTaskSuccess(int i, Object o, ApiResult apiResult) {
        // 13: material pages loaded
        if (i==13&&o!=null){

            materialData2=(MaterialInfo)o;
            if (!isAdded()) return;
            // The pager adapter receives the fragment itself, the activity context and the loaded
            // material.
            MaterialPagerAdapter preViewPagerAdapter = new MaterialPagerAdapter(this,getActivity(), materialData2);
            viewPager.setAdapter(preViewPagerAdapter);
            // Passing true draws the pages in reverse order while the transformer animates them.
            viewPager.setPageTransformer(true, new PreviewPageTransformer());
            // This fragment becomes the page listener, so onPageSelected can update the thumbnails
            // and the counter.
            viewPager.addOnPageChangeListener(this);
            if (!isAdded()) return;
            thumbnailAdapter=new ThumbnailAdapter(this,materialData2);
            recyclerView.setAdapter(thumbnailAdapter);

            // The counter starts at page 1, and %02d pads to at least two digits. Seven pages give
            // "01 of 07", while 120 pages give "01 of 120" because the width is only a minimum.
            pageNumberText.setText(String.format("%02d of %02d", 1, thumbnailAdapter.getItemCount()));
            pageNumberText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        // Also reached when the id or result did not match, but skipped when the fragment was
        // detached before the views were set up.
        progressWheel.setVisibility(View.GONE);
    }

    @Override
    public void onTaskFailed(int i, ApiResult apiResult) {
        if (!isAdded()) return;
        getBaseActivity().setEventTarget(apiResult);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * position is zero-based and is shown plus one, so position 4 of 12 shows "05 of 12". Nothing
     * happens until the thumbnail adapter exists.
     */
    @Override
    public void onPageSelected(int position) {
        if (thumbnailAdapter!=null){
            thumbnailAdapter.selectPage(position);
            pageNumberText.setText(String.format("%02d of %02d",position+1,thumbnailAdapter.getItemCount()));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * When isShowing is true, this hides the toolbar and thumbnail strip and pins the page counter
     * to the parent's bottom. When it is false, it shows them again and removes that rule by
     * passing 0 as its subject. The changed params are set back on the view so the new rule takes
     * effect.
     */
    public void setFullScreen(boolean isShowing) {
        if(mainActivity!=null){

            toolbarLayout.setVisibility(isShowing?View.GONE:View.VISIBLE);
            recyclerView.setVisibility(isShowing?View.GONE:View.VISIBLE);
            RelativeLayout.LayoutParams pageNumberTextLayoutParams = (RelativeLayout.LayoutParams) pageNumberText.getLayoutParams();
            if(isShowing){
                pageNumberTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }else{
                pageNumberTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,0);
            }
            pageNumberText.setLayoutParams(pageNumberTextLayoutParams);
        }
    }
    /**
     * Consumes only the press of the back key and closes through closeFragment; every other event
     * returns false.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    closeFragment();
                    return true;
            }
        }

        return false;
    }

    /**
     * A visible progress wheel means the page load is still pending, so requests are cancelled
     * before the dialog is dismissed.
     */
    final void closeFragment(){
        if (progressWheel.isShown()){
            dataManager.cancelAll();
        }
        dismiss();
    }

}
