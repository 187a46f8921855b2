/*
 * Broadcast receiver tied to one SubscribeClassResultDialogFragment. It reads the int extra
 * "KEY_OF_ACTION", which defaults to -1 when absent. Only the value 16 is acted on, by asking the
 * fragment to refresh its remaining points; any other value is ignored.
 */
package com.selmelia.tutormobile_android.reservation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SubscribeResultReceiver extends BroadcastReceiver
{
    final SubscribeClassResultDialogFragment fragment;
    SubscribeResultReceiver( SubscribeClassResultDialogFragment fragment )
    {
        this.fragment = fragment;
    }

    @Override
    public void onReceive( Context context, Intent intent )
    {
        int action = intent.getIntExtra( "KEY_OF_ACTION", -1 );
        switch ( action )
        {
            case 16:
                fragment.refreshRemainPoints();
                break;
        }
    }
}
