/*
 * Lists classes picked for subscription. Rows with status 3 are PointSubscribeItem and show time,
 * point cost, localized session type, teacher name and a remove button. Every other status uses a
 * text-only layout. Status-3 rows that are also in selectedItems get a pink background instead of
 * white. A remove click goes through notifyRemove to the OnSelectedClassRemoveListener. items has
 * no null guard, so setItems must be called before the list is shown.
 */
package com.selmelia.tutormobile_android.reservation.adapter;

import android.app.Service;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmelia.tutormobile_android.reservation.item.BaseListItem;
import com.selmelia.tutormobile_android.reservation.item.PointSubscribeItem;
import com.selmelia.tutormobile_android.util.TutorMobileUtils2;
import com.vipabc.vipmobile.R;

import java.util.List;

public class SelectedClassAdapter extends BaseAdapter
{
    private Context context;
    private List<BaseListItem> items;
    private List<BaseListItem> selectedItems;
    private OnSelectedClassRemoveListener listener;

    public void setListener( OnSelectedClassRemoveListener listener )
    {
        this.listener = listener;
    }

    /**
     * The context serves inflation, color resources and every localized text.
     */
    public SelectedClassAdapter( Context context )
    {
        this.context = context;
    }

    /**
     * Stored as given, with no null check; getCount reads its size directly.
     */
    public void setItems( List<BaseListItem> items )
    {
        this.items = items;
    }

    /**
     * May stay null, and then no row is highlighted.
     */
    public void setSelectedItems( List<BaseListItem> selectedItems )
    {
        this.selectedItems = selectedItems;
    }
    
    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem( int position )
    {
        return getSelectedItem( position );
    }

    public BaseListItem getSelectedItem( int position )
    {
        return items.get( position );
    }

    @Override
    public long getItemId( int position )
    {
        return 0;
    }

    @Override
    public int getViewTypeCount()
    {
        // The view type is the item's status, so every status must lie in 0..4. Each status is
        // then recycled only into rows of the same status: a status-3 row gets back a view tagged
        // with SelectedClassViewHolder, which keeps the casts in the bind methods matched.
        return 5;
    }

    @Override
    public int getItemViewType( int position )
    {
        return getSelectedItem( position ).getStatus();
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        View view = null;
        BaseListItem item = getSelectedItem( position );
        // Status 0 and any status other than 3 both get the text layout.
        switch ( item.getStatus() )
        {
            case 0:
                view = bindTextView( convertView, item );
                break;
            case 3:
                // The cast relies on every status-3 item being a PointSubscribeItem.
                view = bindSelectedView( convertView, (PointSubscribeItem) item );
                break;
            default:
                view = bindTextView( convertView, item );
                break;
        }
        return view;
    }

    private View bindTextView( View convertView, BaseListItem item )
    {
        TextClassViewHolder holder;
        if ( null == convertView )
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService( Service.LAYOUT_INFLATER_SERVICE );
            convertView = inflater.inflate( R.layout.subscribe_class_text_view, null );
            holder = new TextClassViewHolder( this );
            holder.timeView = (TextView) convertView.findViewById( R.id.timeTextView );
            convertView.setTag( holder );
        }
        else
        {
            holder = (TextClassViewHolder) convertView.getTag();
        }

        return convertView;
    }

    /**
     * Besides filling the texts, this attaches a new remove listener on every bind, so a recycled
     * row removes the item it now shows.
     */
    private View bindSelectedView( View convertView, PointSubscribeItem item )
    {
        SelectedClassViewHolder holder;
        if ( null == convertView )
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService( Service.LAYOUT_INFLATER_SERVICE );
            convertView = inflater.inflate( R.layout.subscribe_class_selected_view, null );
            holder = new SelectedClassViewHolder( this );
            holder.timeView = (TextView) convertView.findViewById( R.id.timeTextView );
            holder.costView = (TextView) convertView.findViewById( R.id.costTextView );
            holder.sessionTypeView = (TextView) convertView.findViewById( R.id.sessionTypeTextView );
            holder.removeButton = (Button) convertView.findViewById( R.id.removeButton );
            holder.backgroundLayout = (LinearLayout) convertView.findViewById( R.id.backgroundLayout );
            holder.contentView = (TextView) convertView.findViewById( R.id.contentTextView );
            convertView.setTag( holder );
        }
        else
        {
            holder = (SelectedClassViewHolder) convertView.getTag();
        }

        // Bind Remove-Click-Listener
        holder.removeButton.setOnClickListener( new SelectedClassRemoveClickListener( this, item ) );
        // Bind Time View
        holder.timeView.setText( item.getClassTimeText( context ) );
        holder.costView.setText( item.getPointCostText( context ) );
        holder.sessionTypeView.setText( TutorMobileUtils2.getLocalizedText( context, item.getSubscribeInfo().getSessionType() ) );

        // Membership uses the items' equals, so the highlight follows whatever equality
        // BaseListItem subclasses define.
        if ( null != selectedItems && selectedItems.contains( item ) )
        {
            holder.backgroundLayout.setBackgroundColor( context.getResources().getColor( R.color.result_pink ) );
        }
        else
        {
            holder.backgroundLayout.setBackgroundColor( context.getResources().getColor( R.color.white ) );
        }
        holder.contentView.setText( item.getTeacherName( context ) );
        return convertView;
    }

    // Notify Remove This Selected Class Item
    void notifyRemove( PointSubscribeItem item )
    {
        // Called from SelectedClassRemoveClickListener; it does nothing when no listener is set.
        if ( null != this.listener )
        {
            listener.onSelectedClassRemove( item );
        }
    }

}
