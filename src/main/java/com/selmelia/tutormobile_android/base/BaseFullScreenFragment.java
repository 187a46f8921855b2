/*
 * Full-screen dialog fragment that animates a content view in and out and reports its outcome to a
 * FragmentCallback. A subclass supplies the views through setBackgroundView and showContent or
 * slideInView. Closing goes through animateHide: setResult requests a result and resetResult a
 * cancel. If an exit animation is pending, it is started; otherwise a dismiss is posted. The
 * completion objects receive this fragment and read withResult. dismissWithResult dismisses before
 * calling onResult, whereas dismissWithCancel calls onClose before dismissing.
 */
package com.selmelia.tutormobile_android.base;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.vipabc.vipmobile.R;

public class BaseFullScreenFragment extends BaseFragment{

    /**
     * One flag drives both whether the background view takes clicks and what isCancelable reports.
     */
    boolean clickable = true;

    private View backgroundView;
    private View contentView;
    private Animation exitAnimation;


    private FragmentCallback listener;
    /**
     * Set by setResult, cleared by resetResult, and handed to onResult in dismissWithResult.
     */
    private Object result;


    boolean withResult, dismissing=false;

    private int enterAnimationRes;
    private int exitAnimationRes;

    public void setListener(FragmentCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogFragmentStyle);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Dialog dialog = getDialog();
        // Sizing happens after super.onActivityCreated, once the dialog window exists.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);  // make dialog fullscreen
        // Re-applies the stored flag, because the background view may have been set before the
        // flag changed.
        setBackgroundClickable(clickable);
        bindBackKeyListener(dialog);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only API 21 and later can color the status bar; both the dialog window and the host
            // activity window are set to black.
            getDialog().getWindow().setStatusBarColor(Color.BLACK);
            getActivity().getWindow().setStatusBarColor(Color.BLACK);
        }
    }

    public void setBackgroundView(View view){
        // setOnClickListener also makes the view clickable. Call setBackgroundClickable afterwards
        // for a false flag to take effect on this view.
        view.setOnClickListener(new FullScreenClickListener(this));
        backgroundView = view;
    }

    void dismissWithCancel(){
        if(null!=listener){
            listener.onClose(this);
        }
        // Dismisses with state loss allowed, so closing still works after the host has saved its
        // state.
        dismissAllowingStateLoss();
    }

    public void setResult(Object result){
        this.result=result;
        // The result is stored before the hide starts, so it is in place by the time
        // dismissWithResult reads it.
        animateHide(true);
    }

    void dismissWithResult(){
        dismissAllowingStateLoss();
        if(null!=listener){
            listener.onResult(this, result);
        }
    }

    public void slideInView(View contentView){
        // Enters from right to left, leaves the reverse way, and keeps the background clickable.
        showContent(contentView, R.anim.slide_in_right_to_left, R.anim.slide_out_left_to_right , true);
    }

    public void showContent(View contentView, int enterAnimationRes, int exitAnimationRes, boolean isBackgroundClickable){
        this.contentView = contentView;
        this.enterAnimationRes = enterAnimationRes;
        this.exitAnimationRes = exitAnimationRes;
        this.setBackgroundClickable(isBackgroundClickable);
        // A resource id of 0 means no exit animation; animateHide then dismisses directly. The
        // animation is loaded once per showContent call.
        if(exitAnimationRes>0){
            exitAnimation = AnimationUtils.loadAnimation(getActivity(), exitAnimationRes);
            exitAnimation.setAnimationListener(new FullScreenAnimationListener(this));
        }
        // The content view must already be stored, as it is above, because the enter animation is
        // attached to it.
        playEnterAnimation();
    }

    public void setBackgroundClickable(boolean clickable){
        this.clickable = clickable;
        if(null != backgroundView){
            backgroundView.setClickable(this.clickable);
        }
    }

    private void bindBackKeyListener(Dialog dialog){
        dialog.setOnKeyListener(new FullScreenKeyListener(this));
    }

    private void playEnterAnimation(){
        if(enterAnimationRes>0){
            Animation animation = AnimationUtils.loadAnimation(getActivity(), enterAnimationRes);
            animation.setAnimationListener(new FullScreenAnimationEndListener(this));
            // setAnimation attaches the animation so it starts on the view's next draw instead of
            // immediately.
            contentView.setAnimation(animation);
        }
    }

    /**
     * Empty here; subclasses override it to act once the enter animation finishes.
     */
    protected void onEnterCompleted(){}

    public boolean isDismissing() {
        return dismissing;
    }

    @Override
    public boolean isCancelable() {
        // Reports the background-click flag instead of the value passed to setCancelable.
        return clickable;
    }

    public void resetResult(){
        result=null;
        animateHide(false);
    }

    public void animateHide(boolean withResult){
        this.withResult = withResult;
        // The exit animation plays at most once. If none is loaded or it has already started, the
        // dismiss is posted directly; a second hide during the animation therefore dismisses
        // without waiting for it.
        if(null!=exitAnimation && !exitAnimation.hasStarted()){
            contentView.startAnimation(exitAnimation);
        }else {
            postDismiss();
        }
    }

    void postDismiss(){
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one. Posting defers the completion until after the current message.
        new Handler().post(new FullScreenRunnable(this));
    }
}
