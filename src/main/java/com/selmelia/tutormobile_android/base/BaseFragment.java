/*
 * Base DialogFragment for the app's fragments. It logs each lifecycle step with the concrete class
 * name, and re-applies the stored language when created and on every resume. It reports page start
 * and end to MobclickAgent under the runtime class's simple name. It also offers a typed lookup of
 * the hosting BaseAppCompatActivity and a helper that stacks child fragments.
 */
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
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends DialogFragment {

    /**
     * Read from the runtime class, so subclasses appear under their own names in analytics.
     */
    private String simpleName = getClass().getSimpleName();
    final String logTag = "BaseFragment";

    public BaseFragment() {
         // empty
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.w(logTag, "onCreate:" + getClass().getName());

        super.onCreate(savedInstanceState);
        // Runs after super.onCreate while the fragment is attached, so getContext refers to the
        // host activity.
        TutorMobileUtils2.applyStoredLanguage(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        Log.w(logTag, "onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.w(logTag, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.w(logTag, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Returns null when detached or when the host is not a BaseAppCompatActivity; callers have to
     * check for that.
     */
    public BaseAppCompatActivity getBaseActivity() {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseAppCompatActivity) {
            return (BaseAppCompatActivity) activity;
        }else {
            return null;
        }
    }

    @Override
    public void onStart() {
        Log.w(logTag, "onStart:" + getClass().getName());
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.w(logTag, "onStop:" + getClass().getName());
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.w(logTag, "onDestroy:" + getClass().getName());
        super.onDestroy();
    }

    @Override
    public void onResume() {
        Log.w(logTag, "onResume:" + getClass().getName());
        super.onResume();
        TutorMobileUtils2.applyStoredLanguage(getContext());
        // Only page start and end are reported here; the session resume and pause calls are made
        // by the host activity.
        MobclickAgent.onPageStart(this.simpleName);
    }

    @Override
    public void onPause() {
        Log.w(logTag, "onPause:" + getClass().getName());
        super.onPause();
        MobclickAgent.onPageEnd(this.simpleName);
    }

    /**
     * Despite the name, this adds the fragment on top of the container through the child fragment
     * manager and pushes a back stack entry, so back removes it again. A plain commit throws
     * IllegalStateException if the state has already been saved.
     */
    public void replaceFragment(int containerId, Fragment fragment){
        getChildFragmentManager()
                .beginTransaction()
                .addToBackStack((String)null)
                .add(containerId, fragment)
                .commit();
    }
}
