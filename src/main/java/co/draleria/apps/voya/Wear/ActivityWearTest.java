/*
 * Test screen that drives WearDeviceBinder by hand: one button asks the selected watch to open its
 * app, another sends a growing yardage value, and a list shows every connected watch with whether
 * the app is installed. The binder is created in onCreate, bound in onResume and unbound in
 * onPause, so device updates and button actions reach the service only while the screen is in the
 * foreground. onDestroy then drops the binder's context.
 */
package co.draleria.apps.voya.Wear;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.draleria.apps.voya.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityWearTest extends AppCompatActivity {
    public static final String TAG="ActivityWearTest";
    WearDeviceBinder wearDeviceBinder;
    AdapterWearList adapterWearList;
    int yardage=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wear_test);
        wearDeviceBinder=new WearDeviceBinder(this);

        findViewById(R.id.btStart).setOnClickListener(v->{
            wearDeviceBinder.startWearActivity();
        });
        findViewById(R.id.btSendData).setOnClickListener(v->{
            // Adding 100 before each send makes every press put a different array: the first press
            // sends 100m and the second 200m.
            yardage+=100;
            String[] yardageData={"골프장 이름", yardage+"m"};
            wearDeviceBinder.sendYardage(yardageData);
        });

        RecyclerView rvWearDevices=findViewById(R.id.rvWearDevices);
        rvWearDevices.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapterWearList=new AdapterWearList();
        rvWearDevices.setAdapter(adapterWearList);

        // The listener is set before the first bind in onResume, so the first device list from the
        // service already reaches the adapter.
        wearDeviceBinder.setOnChangeDeviceListener(onChangeDeviceListener);
    }

    private final WearDeviceBinder.OnChangeDeviceListener onChangeDeviceListener=new WearDeviceBinder.OnChangeDeviceListener() {
        @Override
        public void onChange(List<WearDevice> deviceList) {
            // The adapter ends up holding the binder's own list object, which the binder clears
            // and refills in place, so the whole list is redrawn with notifyDataSetChanged.
            adapterWearList.setList(deviceList);
            adapterWearList.notifyDataSetChanged();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        wearDeviceBinder.bind();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wearDeviceBinder.unbind();
    }


    @Override
    protected void onDestroy() {
        wearDeviceBinder.dispose();
        super.onDestroy();
    }

    /**
     * Rows are built from the list last passed to setList, and getItemCount reads its size, so
     * setList must be followed by a notify call to redraw.
     */
    private static class AdapterWearList extends RecyclerView.Adapter<AdapterWearList.WearListViewHolder>{
        List<WearDevice> list=new ArrayList<>();

        @NonNull
        @Override
        public WearListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleritem_wear_list, parent, false);
            return new WearListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull WearListViewHolder holder, int position) {
            WearDevice device=list.get(position);
            // Each row shows the display name followed by the node id in parentheses, so a watch
            // named Watch with id 1a2b shows Watch(1a2b).
            holder.bind(device.getName()+"("+device.getID()+")",device.isAppInstalled());
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public void setList(List<WearDevice> list) {
            this.list = list;
        }

        private static class WearListViewHolder extends RecyclerView.ViewHolder{
            private final TextView tvWearInfo;
            private final TextView tvAppInstalled;


            public WearListViewHolder(@NonNull View itemView) {
                super(itemView);
                tvWearInfo=itemView.findViewById(R.id.tvWearInfo);
                tvAppInstalled=itemView.findViewById(R.id.tvAppInstalled);
            }

            public void bind(String text,boolean isAppInstalled){
                tvWearInfo.setText(text);
                tvAppInstalled.setText(isAppInstalled?"설치됨":"설치안됨");

            }

        }
    }

}
