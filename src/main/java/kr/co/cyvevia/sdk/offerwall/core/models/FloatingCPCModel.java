/*
 * ViewModel holding one lazily created LiveData for the selected ad item, so every observer of
 * this model shares the same holder.
 */
package kr.co.cyvevia.sdk.offerwall.core.models;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class FloatingCPCModel extends ViewModel {
    private MutableLiveData<AdItem> selectedAdItem;

    public MutableLiveData<AdItem> getAdItem() {
        if(null==selectedAdItem) {
            selectedAdItem = new MutableLiveData<AdItem>();
        }

        return selectedAdItem;
    }
}
