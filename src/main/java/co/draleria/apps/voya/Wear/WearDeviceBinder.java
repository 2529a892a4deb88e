/*
 * Client-side helper that binds to ServicePairingWearDevice and turns its node reports into a list
 * of WearDevice entries for one listener. bind and unbind are meant to be paired with the owner's
 * lifecycle. Once connected, the service is told to search for watches, and each report rebuilds
 * or updates the same deviceList object before passing it on. Commands are forwarded only while
 * bound and connected.
 */
package co.draleria.apps.voya.Wear;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.google.android.gms.wearable.Node;

import java.util.ArrayList;
import java.util.List;

public class WearDeviceBinder {
    private ServicePairingWearDevice servicePairingWearDevice;
    private boolean boundService =false;
    /**
     * The same list instance is handed to listeners and returned by getDeviceList, and it is
     * cleared and refilled in place on each all-nodes report.
     */
    private final List<WearDevice> deviceList=new ArrayList<>();
    private Context context;

    public WearDeviceBinder(Context context) {
        this.context=context;
    }

    public void bind(){
        Intent intent=new Intent(context, ServicePairingWearDevice.class);
        // bindService starts the service if needed; boundService stays true from a successful
        // request until unbind, so unbind releases the binding even before the connection callback.
        boundService=context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
    public void unbind(){
        if(boundService){
            // The service listener is cleared so the service, which may outlive this binding,
            // stops calling into this object.
            context.unbindService(serviceConnection);
            if(servicePairingWearDevice!=null){
                servicePairingWearDevice.setOnChangeNodeListener(null);
            }
            servicePairingWearDevice=null;
            boundService=false;
        }
    }
    /**
     * Does nothing until onServiceConnected has delivered the service.
     */
    public void startWearActivity(){
        if(boundService){
            if(servicePairingWearDevice!=null){
                servicePairingWearDevice.startWearActivity();
            }
        }
    }
    public void sendYardage(String[] yardageData) {
        if (boundService) {
            if (servicePairingWearDevice != null) {
                servicePairingWearDevice.sendMessage(yardageData);
            }
        }
    }

    public void dispose(){
        context=null;
    }

    public List<WearDevice> getDeviceList() {
        return deviceList;
    }
    private final ServiceConnection serviceConnection=new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast works only because the service returns its local binder, which requires the
            // service to run in this process.
            ServicePairingWearDevice.ServiceWearControlBinder serviceWearControlBinder=
                    (ServicePairingWearDevice.ServiceWearControlBinder)service;
            servicePairingWearDevice=serviceWearControlBinder.getService();
            // The listener is set before the search starts so the first results are not lost.
            servicePairingWearDevice.setOnChangeNodeListener(listenerOnChangeNode);
            servicePairingWearDevice.findAllWearDevices();
            boundService=true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The binding stays (the system reconnects it, and unbind must still release it); calls
            // stop until a reconnect, as they find no service.
            servicePairingWearDevice=null;
        }
    };

    ServicePairingWearDevice.OnChangeNodeListener listenerOnChangeNode=new ServicePairingWearDevice.OnChangeNodeListener() {
        @Override
        public void onChangeAllNodes(List<Node> connectedNodes) {
            // Each all-nodes report replaces every entry, which resets isAppInstalled to false
            // until the following app-nodes report marks them.
            deviceList.clear();
            for(Node node:connectedNodes){
                deviceList.add(new WearDevice(node));
            }
            if(listener!=null){
                listener.onChange(deviceList);
            }

        }

        @Override
        public void onChangeAppNodes(List<Node> appNodes) {
            for(WearDevice wearDevice:deviceList){
                wearDevice.setAppInstalled(appNodes);
            }
            if(listener!=null){
                listener.onChange(deviceList);
            }

            // This callback does not clear the flag, so while it is set, every capability report
            // with at least one connected device sends the start request again.
            if(isInitialStartingWear&& deviceList.size()>0){
                startWearActivity();
            }

        }
    };

    private boolean isInitialStartingWear=false;
    public void setInitialStartingWear(boolean initialStartingWear) {
        isInitialStartingWear = initialStartingWear;
    }

    public void setOnChangeDeviceListener(OnChangeDeviceListener listener) {
        this.listener = listener;
    }

    private OnChangeDeviceListener listener;
    public interface OnChangeDeviceListener{
        void onChange(List<WearDevice> deviceList);
    }
}
