/*
 * Settings page listing languages in a vertical RecyclerView with dividers. A language picked in
 * the LanguageAdapter comes back through onLanguageSelected and is handed to the presenter's
 * onSelected. setPresenter must be called before any selection, since the presenter is used
 * without a null check.
 */
package com.selmelia.tutormobile_android.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selmelia.tutormobile_android.setting.language.LanguageAdapter;
import com.selmelia.tutormobile_android.setting.language.LanguageSelectListener;
import com.selmelia.tutormobile_android.setting.listener.OnSettingSelectedListener;
import com.vipabc.vipmobile.R;

public class ChangeLanguageFragment
  extends Fragment
  implements LanguageSelectListener
{
  private RecyclerView recyclerView;
  private LanguageAdapter adapter;
  private OnSettingSelectedListener presenter;
  
  public ChangeLanguageFragment() {}
  
  public void setPresenter(OnSettingSelectedListener presenter)
  {
    this.presenter = presenter;
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View root = inflater.inflate(R.layout.fragment_setting_language, container, false);
    // Order matters: views are bound before the RecyclerView is set up, and the adapter must exist
    // before this fragment is registered as its listener.
    bindViews(root);
    setupRecyclerView();
    bindAdapter();
    return root;
  }
  
  private void setupRecyclerView() {
    this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    // 1 is DividerItemDecoration.VERTICAL, which draws a divider between rows of the vertical
    // list.
    this.recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 1));
    this.adapter = new LanguageAdapter(getContext());
    this.recyclerView.setAdapter(this.adapter);
    this.recyclerView.setFocusable(false);
  }
  
  private void bindAdapter() {
    this.adapter.setListener(this);
  }
  
  private void bindViews(View root) {
    this.recyclerView = ((RecyclerView)root.findViewById(R.id.rv_LanguageList));
  }
  
  @Override
  public void onLanguageSelected(String code) {
    this.presenter.onSelected(code);
  }
}
