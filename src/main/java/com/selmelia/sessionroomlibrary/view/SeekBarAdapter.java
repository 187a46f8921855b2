/*
 * Backs a list of volume sliders: one row per entry in the connection's stream list and, outside
 * lobby sessions, an extra leading row for the local microphone. getCount and getView both shift
 * by one in that case, so row 0 goes to addMineView and row n shows stream item n-1; in lobby
 * sessions rows map directly to items. A slider's value reaches the Connection only when the user
 * lifts their finger. Microphone gain goes through setMicrophoneGain, and each stream's gain goes
 * through setUserVolumeGain keyed by its publish name. Every getView call inflates a new row
 * rather than reusing convertView.
 */
package com.selmelia.sessionroomlibrary.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.selmelia.sessionroomlibrary.R;
import com.selmelia.sessionroomlibrary.SessionRoomActivity;
import com.selmelia.sessionroomlibrary.base.LogUtil;
import com.selmelia.sessionroommodule.Connection;
import com.selmelia.sessionroommodule.Connection.NetStreamItem;

import java.util.ArrayList;

public class SeekBarAdapter extends BaseAdapter
{
	final String TAG = "SeekBarAdapter";
	SessionRoomActivity activity;
	Connection connection;
	private LayoutInflater layoutInflater;
	/**
	 * Read once from the connection in the constructor; getCount reports no rows when it is null.
	 */
	ArrayList<NetStreamItem> netStreamItems;
	/**
	 * Holds the holder of the most recently built microphone row.
	 */
	ViewHolder mineViewHolder;
	
	public SeekBarAdapter(SessionRoomActivity activity,Connection connection)
	{
		this.activity = activity;
		this.connection = connection;
		netStreamItems = connection.getNetStreamItems();
		layoutInflater = LayoutInflater.from(activity);
	}
	
	public void setData()
	{
		
	}
	
	/**
	 * The row's label is the mine string, and its slider starts at the connection's current
	 * microphone gain.
	 */
	private View addMineView(View convertView, ViewGroup parent)
	{
		View itemView = layoutInflater.inflate(R.layout.mic_seekbar_item, parent,false);
		ViewHolder holder = new ViewHolder();
		holder.userName = (TextView)itemView.findViewById(R.id.userName);
		holder.volumeSeekBar = (SeekBar)itemView.findViewById(R.id.volumeSeekBar);
		itemView.setTag(holder);
		String userName = activity.getString(R.string.mine);
		holder.userName.setText(userName);
		holder.volumeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				if(connection != null)
				{
					LogUtil.d(TAG,"onStopTrackingTouch seek i=" + seekBar.getProgress());
					// A gain of 0 mutes through the activity and any other value unmutes it,
					// before the gain itself is sent.
					if(seekBar.getProgress() == 0)
						activity.mute();
					else 
						activity.unmute();
					connection.setMicrophoneGain(seekBar.getProgress());
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser)
			{
				
			}
		});
		if(connection != null)
		{
			int mic = connection.getMicrophoneGain();
			holder.volumeSeekBar.setProgress(mic);
		}
		// While the activity reports mute the slider is disabled.
		holder.volumeSeekBar.setEnabled(!activity.isMute);
		mineViewHolder = holder;
		return itemView;
	}
	
	private View getItemView(final int index, View convertView, ViewGroup parent)
	{
		View itemView = layoutInflater.inflate(R.layout.volume_seekbar_item, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.userName = (TextView)itemView.findViewById(R.id.userName);
		holder.volumeSeekBar = (SeekBar)itemView.findViewById(R.id.volumeSeekBar);
		itemView.setTag(holder);
		// Final so the listener below always sends gain for the stream this row was built from;
		// e.g. outside a lobby session, position 2 reads stream index 1.
		final NetStreamItem item;
		// outside lobby sessions, row 0 is the user's own microphone
		if(!activity.isLobbySession)
			item = netStreamItems.get(index-1);
		else
			item = netStreamItems.get(index);
		holder.volumeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				if(connection != null)
				{
					// Sent per publish name once the drag ends; onProgressChanged only logs.
					connection.setUserVolumeGain(item.publishName, seekBar.getProgress());
					LogUtil.d(TAG,"onStopTrackingTouch getProgress:" + seekBar.getProgress());
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser)
			{
				LogUtil.d(TAG,"onProgressChanged:" + progress);
			}
		});
		holder.volumeSeekBar.setProgress(item.getVolumeLevel());
		holder.userName.setText(item.getDisplayName());
		return itemView;
	}
	
	@Override
	public int getCount()
	{
		if(netStreamItems == null)
			return 0;
		else
		{
			// With 3 streams this gives 4 rows outside lobby sessions and 3 inside one.
			if(!activity.isLobbySession)
				return netStreamItems.size() + 1;
			else
				return netStreamItems.size();
		}
	}
	
	@Override
	public Object getItem(int position)
	{
		if(!activity.isLobbySession)
			return netStreamItems.get(position-1);
		else
			return netStreamItems.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Row 0 is the microphone row only outside lobby sessions; every other position becomes a
		// stream row.
		if(position == 0 && !activity.isLobbySession)
			return addMineView(convertView, parent);
		else
			return getItemView(position, convertView, parent);
	}	
	
	/**
	 * Stored as each row's tag; this adapter fills only userName and volumeSeekBar.
	 */
	static class ViewHolder
	{
		TextView userName;
		SeekBar volumeSeekBar; 
		ImageView iconLeft;
		ImageView iconRight;
		int position;
	}
}
