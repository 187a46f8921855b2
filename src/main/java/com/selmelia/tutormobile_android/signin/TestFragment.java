/*
 * Fragment that only inflates the fragment_test layout and returns it, with no listeners, state or
 * data loading of its own.
 */
package com.selmelia.tutormobile_android.signin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selmelia.tutormobile_android.base.BaseFragment;
import com.vipabc.vipmobile.R;

public class TestFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.fragment_test, container, false);

        return convertView;
    }
}
