/*
 * Background listener for Wear Data Layer traffic from a watch. A start-app message opens the main
 * activity as a launcher would. A pin-to-GPS message is forwarded to the listener held by the
 * GCWrapper singleton. A changed data item on the yardage request path becomes a Location passed
 * to that singleton's wear-location listener, and when the singleton or its listener is absent the
 * event is dropped.
 */
package co.draleria.apps.voya.Wear;

import android.content.Intent;
import android.location.Location;
import android.util.Log;

import androidx.annotation.NonNull;

import co.draleria.apps.voya.Activity.ActivityMain;
import co.draleria.apps.voya.Data.GCWrapper;
import co.draleria.apps.voya.R;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

public class ServiceDataLayerListener extends WearableListenerService {
    public static final String TAG = "ServiceDataLayerListener";
    @Override
    public void onMessageReceived(@NonNull MessageEvent messageEvent) {
        super.onMessageReceived(messageEvent);

        if(messageEvent.getPath().equals(getString(R.string.path_start_app_activity))){
            Intent intent=new Intent(this, ActivityMain.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service
            // context, which has no task of its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }else if(messageEvent.getPath().equals(getString(R.string.path_request_pin_to_gps))){
            if(GCWrapper.getInstance()==null)
                return;
            GCWrapper.OnRequestPinToGpsListener onRequestPinToGpsListener=GCWrapper.getInstance().onRequestPinToGpsListener;
            if(onRequestPinToGpsListener!=null)
                onRequestPinToGpsListener.onRequest();
        }
    }


    @Override
    public void onDataChanged(@NonNull DataEventBuffer dataEvents) {
        dataEvents.forEach(dataEvent->{
            if (dataEvent.getType() == DataEvent.TYPE_CHANGED) {
                String path=getString(R.string.path_request_yardage);
                String key=getString(R.string.key_request_yardage);
                DataItem dataItem = dataEvent.getDataItem();
                // A return inside this lambda skips only the current event; the loop goes on with
                // the next item in the buffer.
                if(!dataItem.getUri().getPath().equals(path)) return;

                DataMap dataMap=DataMapItem.fromDataItem(dataItem).getDataMap();
                String[] data=dataMap.getStringArray(key);
                if(data==null)
                    return;
                // The array must hold at least two entries, with latitude at index 0 and longitude
                // at index 1.
                Log.d(TAG, "DataEvent.TYPE_CHANGED :"+data[0]+"/"+data[1]);
                if(GCWrapper.getInstance()==null)
                    return;

                GCWrapper.OnWearLocationListener onWearLocationListener=GCWrapper.getInstance().onWearLocationListener;

                if(onWearLocationListener!=null){
                    Location wearLocation=new Location("WearLocation");
                    // Both entries must parse as decimal numbers: {"37.5", "127.0"} gives a
                    // location at latitude 37.5 and longitude 127.0, while a non-numeric entry
                    // makes parseDouble throw NumberFormatException.
                    wearLocation.setLatitude(Double.parseDouble(data[0]));
                    wearLocation.setLongitude(Double.parseDouble(data[1]));

                    onWearLocationListener.onChanged(wearLocation);
                }
            } else if (dataEvent.getType() == DataEvent.TYPE_DELETED) {
                Log.d(TAG, "DataEvent.TYPE_DELETED");
            }

        });

    }


}
