/*
 * Feeds a list of reservation results that mixes header rows and class result rows; each
 * BaseListItem's status picks the layout and the recycling view type. setItems must be called
 * before the list asks for rows, since items starts null. Header rows show a title. Result rows
 * show a time, price text and a coloured result text that depends on the resultMode given at
 * construction. View holders stored as row tags let recycled rows skip view lookups.
 */
package com.selmelia.tutormobile_android.reservation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selmelia.tutormobile_android.reservation.item.BaseListItem;
import com.selmelia.tutormobile_android.reservation.item.ClassResultItem;
import com.selmelia.tutormobile_android.reservation.item.ItemHeader;
import com.vipabc.vipmobile.R;

import java.util.List;

public class ClassResultAdapter extends BaseAdapter {
    private Context context;
    /**
     * Handed to every ClassResultItem.getResultText call and never changed after construction.
     */
    private int resultMode;
    private List<BaseListItem> items;

    public ClassResultAdapter(Context context, int resultMode) {
        this.context = context;
        this.resultMode = resultMode;
    }

    /**
     * Replaces the list without notifyDataSetChanged, so a caller changing items on a shown list
     * must notify it.
     */
    public void setItems(List<BaseListItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public BaseListItem getItemAt(int position) {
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
        View v = null;
        BaseListItem item = getItemAt(position);

        // Status picks the layout. Status 4 must be a ClassResultItem and every other status an
        // ItemHeader, or the cast throws ClassCastException.
        switch (item.getStatus()) {
            case 0: {
                v = bindTextItemView(convertView, (ItemHeader) item);
                break;
            }
            case 4: {
                v = bindResultItemView(convertView, (ClassResultItem) item);
                break;
            }
            case 1:
            case 2:
            case 3:
            default: {
                v = bindTextItemView(convertView, (ItemHeader) item);
                break;
            }
        }
        return v;
    }

    private View bindTextItemView(View v, ItemHeader item) {
        TextItemViewHolder holder;
        // A null view means a new row: it is inflated without a parent and its holder is stored as
        // the tag. A recycled view's tag can be cast to TextItemViewHolder because getItemViewType
        // keeps header and result statuses in separate recycle pools.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.subscribe_class_result_text_view, null);
            holder = new TextItemViewHolder(this);
            holder.textView = (TextView) v.findViewById(R.id.textView);
            v.setTag(holder);
        } else {
            holder = (TextItemViewHolder) v.getTag();
        }
        holder.textView.setText(item.getTitle());
        return v;
    }

    private View bindResultItemView(View v, ClassResultItem item) {
        ResultViewHolder holder;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.subscribe_class_result_view, null);
            holder = new ResultViewHolder(this);
            holder.timeView = (TextView) v.findViewById(R.id.timeTextView);
            holder.resultView = (TextView) v.findViewById(R.id.resultTextView);
            holder.sessionTypeView = (TextView) v.findViewById(R.id.sessionTypeTextView);
            v.setTag(holder);
        } else {
            holder = (ResultViewHolder) v.getTag();
        }
        // Every field is rebound on each call, so a recycled row keeps nothing from its earlier
        // item.
        holder.timeView.setText(item.getTitle(context));
        holder.sessionTypeView.setText(item.getPriceText(context));
        holder.resultView.setTextColor(context.getResources().getColor(item.getColorRes()));
        holder.resultView.setText(item.getResultText(context, resultMode));
        holder.resultView.setGravity(item.getStatusCode());
        return v;
    }

    @Override
    public int getViewTypeCount() {
        // Must exceed every status returned by getItemViewType. Statuses 0 to 4 fit; a status of 5
        // or more, or a negative one, is out of range for ListView's recycler.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        BaseListItem item = getItemAt(position);
        return item.getStatus();
    }

    @Override
    public boolean isEnabled(int position) {
        BaseListItem item = getItemAt(position);
        // Rows whose view type is 0 cannot be clicked; this reads getViewType, not the status used
        // for layouts.
        return item.getViewType() != 0;
    }

}
