/*
 * Wraps a Wear Data Layer node for display and adds a flag for whether the app is installed on it.
 */
package co.draleria.apps.voya.Wear;

import com.google.android.gms.wearable.Node;

import java.util.List;

public class WearDevice {
    private final Node node;
    private boolean isAppInstalled;

    public WearDevice(Node node) {
        this.node = node;
    }

    public String getID(){
        return node.getId();
    }

    public String getName(){
        return node.getDisplayName();
    }

    public boolean isNearby(){
        return node.isNearby();
    }
    /**
     * Matching is by node id, so a node counts as having the app only if its id appears in
     * nodesWithApp; an empty list clears the flag.
     */
    public void setAppInstalled(List<Node> nodesWithApp){
        for(Node nodeWithApp:nodesWithApp){
            if(nodeWithApp.getId().equals(node.getId())){
                this.isAppInstalled =true;
                return;
            }
        }
        this.isAppInstalled =false;
    }

    public boolean equal(Node node){
        return this.node.getId().equals(node.getId());
    }

    public boolean isAppInstalled() {
        return isAppInstalled;
    }

}
