package com.selmelia.tutormobile_android.base;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selmelia.tutormobile_android.util.TutorMobileUtils2;

/**
 * Base for all fragments, extending DialogFragment so that subclasses can appear inline or as a
 * dialog; logs lifecycle, reapplies the stored language and reports resume and pause.
 */
public class BaseFragment extends DialogFragment {

    private String simpleName = getClass().getSimpleName();
    final String logTag = "BaseFragment";

    public BaseFragment() {
         // empty
    }

    @Override
    public void a(Bundle savedInstanceState) {
        Log.w(logTag, "onCreate:" + getClass().getName());

        super.a(savedInstanceState);
        // The language is applied on create and again on resume so that text matches the stored
        // choice after a return to the app.
        TutorMobileUtils2.applyStoredLanguage(p());
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        Log.w(logTag, "onCreateView");
        return super.a(inflater, container, savedInstanceState);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        Log.w(logTag, "onViewCreated");
        super.a(view, savedInstanceState);
    }

    @Override
    public void d(Bundle savedInstanceState) {
        Log.w(logTag, "onActivityCreated");
        super.d(savedInstanceState);
    }

    /**
     * Returns null when detached or hosted by any other activity type.
     */
    public BaseAppCompatActivity getBaseActivity() {
        FragmentActivity activity = q();
        if (activity instanceof BaseAppCompatActivity) {
            return (BaseAppCompatActivity) activity;
        }else {
            return null;
        }
    }

    @Override
    public void g() {
        Log.w(logTag, "onStart:" + getClass().getName());
        super.g();
    }

    @Override
    public void h() {
        Log.w(logTag, "onStop:" + getClass().getName());
        super.h();
    }

    @Override
    public void H() {
        Log.w(logTag, "onDestroy:" + getClass().getName());
        super.H();
    }

    @Override
    public void F() {
        Log.w(logTag, "onResume:" + getClass().getName());
        super.F();
        TutorMobileUtils2.applyStoredLanguage(p());
        com.l.a.b_2.a(this.simpleName);
    }

    @Override
    public void G() {
        Log.w(logTag, "onPause:" + getClass().getName());
        super.G();
        com.l.a.b_2.b(this.simpleName);
    }

    /**
     * Uses the child fragment manager and adds the change to the back stack, so Back undoes it.
     */
    public void replaceFragment(int containerId, Fragment fragment){
        t()
                .a()
                .a((String)null)
                .a(containerId, fragment)
                .a();
    }
}
