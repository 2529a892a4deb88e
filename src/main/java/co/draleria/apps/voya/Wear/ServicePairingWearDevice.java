/*
 * Bound service that tracks watches connected through the Wear Data Layer and talks to the one
 * chosen. findAllWearDevices fetches the connected nodes and, when there are any, asks for the
 * nodes advertising the app capability. changeCapability stores those nodes and reports both lists
 * to the listener, all nodes first and app nodes second; it also handles live capability changes,
 * whose listener is registered in onCreate and removed in onDestroy. startWearActivity messages a
 * node picked by getSelectedNode, while sendMessage puts the yardage array as an urgent data item.
 */
package co.draleria.apps.voya.Wear;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import co.draleria.apps.voya.R;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeClient;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ServicePairingWearDevice extends Service {
    public static final String TAG="ServicePairingWearDevice";
    private DataClient dataClient;
    private MessageClient messageClient;
    private CapabilityClient capabilityClient;
    private NodeClient nodeClient;
    
    private String CAPABILITY_NAME;

    /**
     * Stays null until the first successful connected-node query, and each query replaces it
     * rather than merging.
     */
    private List<Node> allConnectedNodes;
    /**
     * Null until the first capability result; idxSelectedNode indexes into this list, so it is
     * valid only for the list it was computed on.
     */
    private List<Node> wearNodesWithApp;

    private final IBinder binder=new ServiceWearControlBinder();
    /**
     * -1 means no node is chosen; any other value is a position in wearNodesWithApp.
     */
    private int idxSelectedNode=-1;
    private final boolean isAutoSelectNode=true;

    /**
     * The binder hands back the service instance itself, so a client can only cast it when bound
     * in the same process, as WearDeviceBinder does.
     */
    public class ServiceWearControlBinder extends Binder {
        ServicePairingWearDevice getService() {
            return ServicePairingWearDevice.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CAPABILITY_NAME =getString(R.string.capability_name_wear);
        dataClient=Wearable.getDataClient(this);
        messageClient=Wearable.getMessageClient(this);
        capabilityClient=Wearable.getCapabilityClient(this);
        nodeClient=Wearable.getNodeClient(this);
        isResponse=true;
        countResponseFailure=0;

        // The listeners are added here and removed in onDestroy using the same objects, so
        // capability and message events reach this instance for its whole life.
        capabilityClient.addListener(capabilityChangedListener, CAPABILITY_NAME);
        messageClient.addListener(messageReceivedListener);

        Log.d(TAG, "Create Service...");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "Start Service...");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        capabilityClient.removeListener(capabilityChangedListener, CAPABILITY_NAME);
        messageClient.removeListener(messageReceivedListener);
        Log.d(TAG, "Destroy Service...");
    }

    /**
     * Picks the first app node reporting isNearby: for [A not nearby, B nearby, C nearby] it
     * selects index 1. With no list or no nearby node, the index becomes -1.
     */
    private void findNearNodeIndex(){
        if(wearNodesWithApp!=null){
            int idx=0;
            for(Node node:wearNodesWithApp){
                if(node.isNearby()){
                    idxSelectedNode=idx;
                    return;
                }
                idx++;
            }
        }
        idxSelectedNode=-1;
    }


    public void findAllWearDevices(){
        Log.d(TAG, "Find All Wear Devices...");
        Task<List<Node>> nodeListTask=nodeClient.getConnectedNodes();

        nodeListTask.addOnSuccessListener(connectedNodes -> {
            Log.d(TAG, "Find Wear Devices: " + connectedNodes.size() + " Devices Found.");
            allConnectedNodes=connectedNodes;

            // With no connected nodes the capability query is skipped and the listener gets only
            // the empty list, so onChangeAppNodes is not called for this search.
            if(connectedNodes.size()>0)
                findWearDevicesWithApp();
            else{
                if(listener!=null){
                    listener.onChangeAllNodes(allConnectedNodes);
                }
            }
        });

        nodeListTask.addOnCanceledListener(()->{
            Log.d(TAG, "Node request Cancelled by User Request.");
        });

        nodeListTask.addOnFailureListener(e->{
            Log.d(TAG, "Node request failed to return any results. Reason: "+String.valueOf(e));
        });
    }

    private void findWearDevicesWithApp(){
        Log.d(TAG, "Find Wear Devices with App. Target Capability Name: "+CAPABILITY_NAME);

        // On this path the capability query runs only after the connected-node query succeeds, so
        // allConnectedNodes is already set when the result reaches changeCapability.
        Task<CapabilityInfo> wearAppinfoTask=capabilityClient.getCapability(CAPABILITY_NAME, 0);

        wearAppinfoTask.addOnSuccessListener(this::changeCapability);

        wearAppinfoTask.addOnCanceledListener(()->{
            Log.d(TAG, "Node request Cancelled by User Request.");
        });

        wearAppinfoTask.addOnFailureListener(e->{
            Log.d(TAG, "Node request failed to return any results. Reason: "+String.valueOf(e));
        });


    }
    CapabilityClient.OnCapabilityChangedListener capabilityChangedListener= this::changeCapability;
    private void changeCapability(CapabilityInfo capabilityInfoOfWear){
        Log.d(TAG, "Capability Changed: "+capabilityInfoOfWear);

        // getNodes returns a set, so it is copied into a list to give the nodes positions that
        // idxSelectedNode can refer to.
        wearNodesWithApp=new ArrayList<>(capabilityInfoOfWear.getNodes());
        Log.d(TAG, "Find Wear Devices with App: " + wearNodesWithApp.size() + " Devices Found.");
        Log.d(TAG, "Capable Nods: "+ wearNodesWithApp);

        // All nodes are reported before app nodes because WearDeviceBinder rebuilds its device
        // list in the first call and marks installed apps on it in the second.
        if(listener!=null){
            listener.onChangeAllNodes(allConnectedNodes);
            listener.onChangeAppNodes(wearNodesWithApp);
        }


    }

    MessageClient.OnMessageReceivedListener messageReceivedListener= this::receiveWearMessage;

    private boolean isResponse=true;
    private int countResponseFailure=0;

    private void receiveWearMessage(MessageEvent messageEvent){
        String responsePath=getString(R.string.path_receive_data_response);
        // Only the response path is handled: a payload that decodes as UTF-8 to Foreground sets
        // isResponse, other text leaves it unchanged, and both are logged.
        if(messageEvent.getPath().equals(responsePath)){
            String message=new String(messageEvent.getData(), StandardCharsets.UTF_8);
            if(message.equals("Foreground"))
                isResponse=true;
            Log.d(TAG, "Ware App is "+message);

        }
    }

    /**
     * A chosen node is kept while it stays nearby. Once it is out of range the index is reset and,
     * with auto-select on, the first nearby app node is taken instead. While the index is -1 the
     * first check short-circuits before the list is touched.
     */
    private Node getSelectedNode(){
        if(idxSelectedNode>=0&&idxSelectedNode<wearNodesWithApp.size()){
            Node selectedNode=wearNodesWithApp.get(idxSelectedNode);
            if(selectedNode.isNearby()){
                return selectedNode;
            }else{
                idxSelectedNode=-1;
            }
        }
        if(isAutoSelectNode)
            findNearNodeIndex();

        if(idxSelectedNode<0)
            return null;
        else{
            return wearNodesWithApp.get(idxSelectedNode);
        }
    }


    public void startWearActivity(){
        Node selectedNode=getSelectedNode();
        if(selectedNode==null){
            Log.d(TAG, "There is no responsible node.");
            return;
        }
        String path= getString(R.string.path_start_wear_activity);
        Task<Integer> sendTask=messageClient
                .sendMessage(selectedNode.getId(), path,
                        selectedNode.toString().getBytes(StandardCharsets.UTF_8));

        sendTask.addOnSuccessListener(result->{
            Log.d(TAG, "Starting activity requests sent successfully");
        });

        sendTask.addOnCanceledListener(()->{
            Log.d(TAG, "Starting activity request Cancelled by User Request.");
        });

        sendTask.addOnFailureListener(e->{
            Log.d(TAG, "Starting activity request failed to return any results. Reason: "+String.valueOf(e));
        });
    }

    public void sendMessage(String[] yardageData){
        // Each send clears the response flag and failure count; receiveWearMessage sets the flag
        // again when the watch reports Foreground.
        isResponse=false;
        countResponseFailure=0;
        String path= getString(R.string.path_send_yardage);
        String key=getString(R.string.key_send_yardage);
        // The data item is put at a fixed path instead of being sent to the selected node, so any
        // connected node can read it; setUrgent asks for delivery without the usual batching
        // delay.
        PutDataMapRequest dataMapRequest = PutDataMapRequest.create(path);
        dataMapRequest.getDataMap().putStringArray(key, yardageData);
        PutDataRequest request = dataMapRequest.asPutDataRequest()
                .setUrgent();
        Task<DataItem> putTask = dataClient.putDataItem(request);

        putTask.addOnSuccessListener(dataItem -> {
            Log.d(TAG, "Sending yardage request sent successfully. :"+dataItem);
        });

        putTask.addOnCanceledListener(()->{
            Log.d(TAG, "Sending yardage request Cancelled by User Request.");
        });

        putTask.addOnFailureListener(e->{
            Log.d(TAG, "Sending yardage request failed to return any results. Reason: "+String.valueOf(e));
        });

    }


    public List<Node> getAllConnectedNodes() {
        return allConnectedNodes;
    }

    public List<Node> getWearNodesWithApp() {
        return wearNodesWithApp;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setOnChangeNodeListener(OnChangeNodeListener listener) {
        this.listener = listener;
    }
    private OnChangeNodeListener listener;
    public interface OnChangeNodeListener{
        void onChangeAllNodes(List<Node> connectedNodes);
        void onChangeAppNodes(List<Node> appNodes);
    }

}
