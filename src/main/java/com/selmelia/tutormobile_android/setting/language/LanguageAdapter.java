/*
 * Lists the selectable app languages in a RecyclerView and marks one with a check. The constructor
 * builds parallel name and code arrays and picks the selected row from the saved language setting.
 * Each row's holder reports taps back by setting selectedIndex and calling the listener.
 */
package com.selmelia.tutormobile_android.setting.language;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.j.b.a.LanguageSettings;
import com.vipabc.vipmobile.R;

import java.util.Locale;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageViewHolder>{


    private String[] languageNames = null;
    private String[] languageCodes = null;
    int selectedIndex;
    LanguageSelectListener listener;

    private Context context;


    public LanguageAdapter(Context context){
        super();
        this.context = context;
        languageNames = new String[]{
                context.getString(R.string.setting_language_china),
                context.getString(R.string.setting_language_japan)
        };

        // Codes must stay index-aligned with the names, since bindHolder reads both at the same
        // position and the count comes from the names.
        languageCodes = new String[]{
                Locale.CHINA.getLanguage(),
                Locale.JAPAN.getLanguage()
        };


        String savedLanguage = LanguageSettings.getSetting(context, "SETTING_LANGUAGE","");
        // When the saved code matches no entry, indexOf returns 0, so the first language is
        // checked.
        selectedIndex = indexOf(languageCodes,savedLanguage);
    }

    public void setListener(LanguageSelectListener listener){
        this.listener = listener;
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(LanguageViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public LanguageViewHolder createHolder(ViewGroup parent, int viewType){
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_language_item, parent, false);

        return new LanguageViewHolder(this,v);
    }

    public void bindHolder(LanguageViewHolder holder, int position){
        // The holder keeps this row's code for its click, and the name view's tag carries the
        // position the click writes into selectedIndex.
        holder.languageCode = languageCodes[position];

        holder.nameView.setText(languageNames[position]);
        if(position == selectedIndex){
            holder.checkedView.setVisibility(View.VISIBLE);
        }else{
            holder.checkedView.setVisibility(View.GONE);
        }
        holder.nameView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return languageNames.length;
    }

    /**
     * Linear search by equals that returns 0, not -1, on no match; for example, a code absent from
     * the array selects the first row.
     */
    public static int indexOf(String[] array, String target){
        for(int i = 0 ; i < array.length; i ++ ){
            if(array[i].equals(target)){
                return i;
            }
        }

        return 0;
    }
}
