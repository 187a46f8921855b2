/*
 * Lists CodeLabel options, one row each, and shows a check mark beside the row equal to
 * selectedItem. setItems swaps the list and refreshes the view. setSelectedItem only records the
 * choice, so the mark moves on the next rebind. Rows are recycled through SessionTypeViewHolder
 * tags.
 */
package com.selmelia.tutormobile_android.reservation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.tutormobile_android.reservation.item.CodeLabel;
import com.selmelia.tutormobile_android.util.TutorMobileUtils2;
import com.vipabc.vipmobile.R;

import java.util.ArrayList;
import java.util.List;

public class SessionTypeAdapter extends BaseAdapter {
    /**
     * Starts empty so getCount works before setItems; passing null to setItems would make getCount
     * throw.
     */
    private List<CodeLabel> items = new ArrayList<>();
    private Context context;
    private CodeLabel selectedItem;

    public SessionTypeAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<CodeLabel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Does not notify observers; call notifyDataSetChanged afterwards for the check mark to move.
     */
    public void setSelectedItem(CodeLabel item) {
        this.selectedItem = item;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public CodeLabel getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    private View bindView(int position, View convertView, ViewGroup parent) {
        View v;
        // The inflater comes from the parent's context, while text sizing below uses the context
        // given at construction.
        LayoutInflater inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        SessionTypeViewHolder holder;
        if (convertView == null) {
            v = inflater.inflate(R.layout.session_type_view, null);
            holder = new SessionTypeViewHolder(this);
            holder.nameView = (TextView) v.findViewById(R.id.sessionTypeTextView);
            holder.checkImage = (ImageView) v.findViewById(R.id.selectedImageView);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (SessionTypeViewHolder) v.getTag();
        }

        CodeLabel item = getItemAt(position);
        // Runs on every bind, recycled rows included, before the label is set.
        TutorMobileUtils2.adjustTextSizes(context, true, new TextView[] {holder.nameView});
        holder.nameView.setText(item.getLabel());

        // Selection is matched with CodeLabel.equals, not identity. INVISIBLE, unlike GONE, keeps
        // the check mark's space so row layouts stay aligned.
        if ((selectedItem != null) && (selectedItem.equals(item))) {
            holder.checkImage.setVisibility(View.VISIBLE);
        } else {
            holder.checkImage.setVisibility(View.INVISIBLE);
        }
        return v;
    }
}
