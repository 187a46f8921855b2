/*
 * Backs the list of classes open for subscription. Rows with status 1 use a compact normal layout.
 * Rows with status 2 use a lobby layout with the textbook titles, the textbook image and the
 * consultant avatar. Any other status is drawn as a normal row built from an empty
 * SubscribeClassItem. Rows in selectedItems get the "select" backgrounds and white text, and
 * SubscribeClassItem.applyStatusStyle then restyles each row by its session status. Among the rows
 * this adapter binds, only lobby rows of view type 1 get a click listener, which reaches
 * OnSubscribeItemClickListener through notifyItemClicked.
 */
package com.selmelia.tutormobile_android.reservation.adapter;

import android.app.Service;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obleno.common.data.SubscribeClassDetailData;
import com.obleno.common.data.SubscribeClassInfoData;
import com.selmelia.tutormobile_android.reservation.item.BaseListItem;
import com.selmelia.tutormobile_android.reservation.item.SubscribeClassItem;
import com.selmelia.tutormobile_android.util.ImageLoaderHelper;
import com.selmelia.tutormobile_android.util.TutorMobileUtils2;
import com.vipabc.vipmobile.R;

import java.util.List;

public class SubscribeClassAdapter extends BaseAdapter
{
    /**
     * Used for inflation, resources, text lookups and the image loader.
     */
    private Context context;
    private List<BaseListItem> items;
    private List<BaseListItem> selectedItems;
    private OnSubscribeItemClickListener listener;

    public void setListener( OnSubscribeItemClickListener listener )
    {
        this.listener = listener;
    }

    public SubscribeClassAdapter( Context context )
    {
        this.context = context;
    }

    /**
     * Stored without a null check; getCount reads its size directly, so this must be set before
     * the list is shown.
     */
    public void setItems( List<BaseListItem> items )
    {
        this.items = items;
    }

    /**
     * May stay null, and then no row is drawn as selected.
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
        return getSubscribeItem( position );
    }

    public BaseListItem getSubscribeItem( int position )
    {
        return items.get( position );
    }

    @Override
    public long getItemId( int position )
    {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public int getViewTypeCount()
    {
        // The view type is the item's status, so statuses must lie in 0..4. Statuses 0, 3 and 4
        // all use the normal layout but stay separate view types, so a recycled view always comes
        // back with the holder class its bind method casts to.
        return 5;
    }

    @Override
    public int getItemViewType( int position )
    {
        return getSubscribeItem( position ).getStatus();
    }

    @Override
    public boolean isEnabled( int position )
    {
        // Uses the item's own getViewType field, not getItemViewType, which returns the status. A
        // row whose view type is 0 is reported as disabled, so the list will not treat it as
        // clickable.
        return (0 != getSubscribeItem( position ).getViewType());
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent )
    {
        BaseListItem item = getSubscribeItem( position );
        View view = null;
        switch ( item.getStatus() )
        {
            case 1:
                // The casts rely on status 1 and 2 items being SubscribeClassItem.
                view = bindNormalView( convertView, (SubscribeClassItem) item );
                break;
            case 2:
                view = bindLobbyView( convertView, (SubscribeClassItem) item );
                break;
            default:
                // The row is bound from a new SubscribeClassItem around an empty
                // SubscribeClassInfoData, not from this item, so none of its data is shown.
                view = bindNormalView( convertView, new SubscribeClassItem( new SubscribeClassInfoData() ) );
                break;
        }
        return view;
    }

    private View bindNormalView( View convertView, SubscribeClassItem item )
    {
        NormalViewHolder holder;
        if ( null == convertView )
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService( Service.LAYOUT_INFLATER_SERVICE );
            convertView = inflater.inflate( R.layout.subscribe_class_normal_view, null );
            holder = new NormalViewHolder( this );
            holder.backgroundLayout = (RelativeLayout) convertView.findViewById( R.id.backgroundLayout );
            holder.timeView = (TextView) convertView.findViewById( R.id.timeTextView );
            holder.remindView = (TextView) convertView.findViewById( R.id.remindTextView );
            convertView.setTag( holder );
        }
        else
        {
            holder = (NormalViewHolder) convertView.getTag();
        }
        // Bind Class-Prompt View
        holder.timeView.setText( item.getClassTime() );
        // The remind text is set before adjustTextSizes runs, so the size adjustment applies to
        // the new text.
        holder.remindView.setText( item.getRemindText( context ) );
        TutorMobileUtils2.adjustTextSizes( context, false, new TextView[] { holder.remindView } );
        // Set ViewBackGround Color -> Selected
        if ( null != selectedItems && selectedItems.contains( item ) )
        {
            // Selected normal rows use white text on the select drawable.
            holder.timeView.setTextColor( context.getResources().getColor( R.color.white ) );
            holder.remindView.setTextColor( context.getResources().getColor( R.color.white ) );
            holder.backgroundLayout.setBackgroundResource( R.drawable.calendar_btn_1v1_select );
        }
        else
        {
            // Unselected rows are reset to gray text and the normal drawable, which clears any
            // selected styling left on a recycled view.
            holder.timeView.setTextColor( context.getResources().getColor( R.color.gray_4a ) );
            holder.remindView.setTextColor( context.getResources().getColor( R.color.gray_aa ) );
            holder.backgroundLayout.setBackgroundResource( R.drawable.calendar_btn_1v1_normal );
        }

        // Apply status style
        SubscribeClassItem.applyStatusStyle( item.getSubscribeInfo().getSessionStatus(), R.drawable.calendar_btn_1v1_disable, holder.timeView,
                                             holder.remindView, holder.backgroundLayout );

        return convertView;
    }

    private View bindLobbyView( View convertView, SubscribeClassItem item )
    {
        LobbyViewHolder holder;
        if ( null == convertView )
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService( Service.LAYOUT_INFLATER_SERVICE );
            convertView = inflater.inflate( R.layout.subscribe_class_lobby_view, null );
            holder = new LobbyViewHolder( this );
            holder.backgroundLayout = (RelativeLayout) convertView.findViewById( R.id.backgroundLayout );
            holder.timeView = (TextView) convertView.findViewById( R.id.timeTextView );
            holder.remindView = (TextView) convertView.findViewById( R.id.remindTextView );
            holder.titleView = (TextView) convertView.findViewById( R.id.titleTextView );
            holder.titleENView = (TextView) convertView.findViewById( R.id.titleENTextView );
            holder.classImage = (ImageView) convertView.findViewById( R.id.classImageView );
            holder.iconImage = (ImageView) convertView.findViewById( R.id.iconImageView );
            holder.tempIcon = (ImageView) convertView.findViewById( R.id.iconTemp );
            convertView.setTag( holder );
        }
        else
        {
            holder = (LobbyViewHolder) convertView.getTag();
        }

        // Only items of view type 1 react to clicks
        if ( 1 == item.getViewType() )
        {
            // A new listener on every bind makes the click report the item this row now shows.
            holder.backgroundLayout.setOnClickListener( new SubscribeItemClickListener( this, item ) );
        }
        else
        {
            // Clearing the listener stops a recycled row from keeping a listener set for an
            // earlier item of view type 1.
            holder.backgroundLayout.setOnClickListener( null );
        }
        // Bind Class-Prompt View
        holder.timeView.setText( item.getClassTime() );
        holder.remindView.setText( item.getRemindText( context ) );
        TutorMobileUtils2.adjustTextSizes( context, false, new TextView[] { holder.remindView } );
        // Bind Lobby View
        SubscribeClassDetailData detail = item.getSubscribeInfo().getClassDetail();
        // TextBook Title
        holder.titleView.setText( detail.getTitleLocal() );
        // The class detail must not be null, because both titles and both images are read from it.
        holder.titleENView.setText( detail.getTitleEN() );
        // TextBook Image
        ImageLoaderHelper.getInstance( context ).displayImage( detail.getMaterialImage(), holder.classImage,
                                                               ImageLoaderHelper.createDisplayOptions( R.drawable.textbook_default ) );
        // Consultant Image
        ImageLoaderHelper.getInstance( context ).displayCircleImage( detail.getConsultantImage(), holder.iconImage,
                                                                     ImageLoaderHelper.createDisplayOptions( R.drawable.cousultant_default_middle ) );
        // The avatar is set to a circular crop of the default consultant drawable, sized from the
        // view's current width.
        holder.iconImage.setImageBitmap( ImageLoaderHelper.toCircleBitmap( holder.iconImage.getWidth(),
                                                                           BitmapFactory.decodeResource( context.getResources(),
                                                                                                         R.drawable.cousultant_default_middle ) ) );

        // Set ViewBackGround Color -> Selected
        if ( null != selectedItems && selectedItems.contains( item ) )
        {
            // Only the remind text changes color here; the lobby time view keeps its color from
            // the layout, and applyStatusStyle receives null for it.
            holder.remindView.setTextColor( context.getResources().getColor( R.color.white ) );
            holder.backgroundLayout.setBackgroundResource( R.drawable.calendar_btn_class_select );
        }
        else
        {
            holder.remindView.setTextColor( context.getResources().getColor( R.color.gray_aa ) );
            holder.backgroundLayout.setBackgroundResource( R.drawable.calendar_btn_class_normal );
        }

        // Apply status style
        SubscribeClassItem.applyStatusStyle( item.getSubscribeInfo().getSessionStatus(), R.drawable.calendar_btn_class_disable, null, holder.remindView,
                                             holder.backgroundLayout );

        return convertView;
    }

    // Notify Selected Class Item
    void notifyItemClicked( SubscribeClassItem item )
    {
        // Called from SubscribeItemClickListener; it does nothing when no listener is set.
        if ( null != this.listener )
        {
            listener.onSubscribeClassSelected( item );
        }
    }
}
