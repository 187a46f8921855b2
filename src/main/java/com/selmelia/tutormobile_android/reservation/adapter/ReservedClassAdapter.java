/*
 * Backs a list of reserved classes in which each row shows the time range, type name, localized
 * title and description, and up to two buttons. The first button is shown only for bookable items
 * and reports action -1. The second is hidden when the status code is 0 and reports that status
 * code. Both clicks pass through dispatchAction to a single OnReserveActionListener. items is null
 * until setItems is called, so setItems must run before the list asks for a count.
 */
package com.selmelia.tutormobile_android.reservation.adapter;

import android.app.Service;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.selmelia.tutormobile_android.reservation.item.ReservationClassItem;
import com.vipabc.vipmobile.R;

import java.util.ArrayList;
import java.util.List;

public class ReservedClassAdapter extends BaseAdapter
{
    /**
     * Null before setItems, and never null after it.
     */
    private List<ReservationClassItem> items;
    private OnReserveActionListener listener;

    public void setListener( OnReserveActionListener listener )
    {
        this.listener = listener;
    }

    /**
     * A null list becomes an empty one, so getCount returns 0 instead of throwing; a non-null list
     * is stored by reference.
     */
    public void setItems( List<ReservationClassItem> items )
    {
        if ( null != items )
        {
            this.items = items;
        }
        else
        {
            this.items = new ArrayList<ReservationClassItem>();
        }
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem( int position )
    {
        return getReservedClass( position );
    }

    public ReservationClassItem getReservedClass( int position )
    {
        return this.items.get( position );
    }

    @Override
    public long getItemId( int position )
    {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        return buildView( position, convertView, parent );
    }

    @SuppressWarnings( "deprecation" )
    private View buildView( int position, View convertView, ViewGroup parent )
    {
        // The inflater comes from the parent's context, so this adapter keeps no Context field.
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService( Service.LAYOUT_INFLATER_SERVICE );
        ReservedClassViewHolder holder;
        // A holder is created only when inflating; a recycled view brings its holder back through
        // the tag.
        if ( null == convertView )
        {
            convertView = inflater.inflate( R.layout.reserved_class_view, null );
            holder = new ReservedClassViewHolder( this );
            holder.timeView = (TextView) convertView.findViewById( R.id.rsv_timeTextView );
            holder.classView = (TextView) convertView.findViewById( R.id.rsv_classTextView );
            holder.titleView = (TextView) convertView.findViewById( R.id.rsv_materialTitle );
            holder.titleENView = (TextView) convertView.findViewById( R.id.rsv_materialTitleEN );
            holder.firstButton = (Button) convertView.findViewById( R.id.rsv_button );
            holder.secondButton = (Button) convertView.findViewById( R.id.rsv_button2 );
            convertView.setTag( holder );
        }
        else
        {
            holder = (ReservedClassViewHolder) convertView.getTag();
        }

        ReservationClassItem reserveClass = getReservedClass( position );
        // Time View
        holder.timeView.setText( reserveClass.getTimeRange() );
        // Class View
        holder.classView.setText( reserveClass.getTypeName( parent.getContext() ) );
        // Class Title View
        holder.titleView.setText( reserveClass.getName( parent.getContext() ) );
        // Class Title English
        holder.titleENView.setText( reserveClass.getDescription( parent.getContext() ) );
        // First Button (its action is -1)
        if ( reserveClass.isBookable() )
        {
            holder.firstButton.setText( reserveClass.getStatusText( parent.getContext(), -1 ) );
            holder.firstButton.setVisibility( View.VISIBLE );
        }
        else
        {
            holder.firstButton.setVisibility( View.GONE );
        }

        // Second Button
        if ( 0 == reserveClass.getStatusCode() )
        {
            holder.secondButton.setVisibility( View.GONE );
        }
        else
        {
            holder.secondButton.setVisibility( View.VISIBLE );
        }

        // The text is set even when the button is hidden, so it is already correct if a later bind
        // shows the button.
        holder.secondButton.setText( reserveClass.getStatusText( parent.getContext(), reserveClass.getStatusCode() ) );

        // Fresh listeners on every bind make a recycled row's buttons act on the item it now
        // shows, not an earlier one.
        holder.firstButton.setOnClickListener( new ReserveButtonClickListener( this, reserveClass ) );
        holder.secondButton.setOnClickListener( new CancelButtonClickListener( this, reserveClass ) );

        return convertView;
    }

    /**
     * Called by both button listeners; it does nothing when no listener is set.
     */
    final void dispatchAction( ReservationClassItem item, int action )
    {
        if ( null != listener )
        {
            listener.onReserveAction( item, action );
        }
    }
}
