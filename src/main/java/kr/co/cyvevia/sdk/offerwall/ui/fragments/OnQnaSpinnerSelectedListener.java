/*
 * Forwards every spinner selection change, including the loss of a selection, to the fragment's
 * showInputError, so the form's error labels are refreshed whenever the chosen ad changes.
 */
package kr.co.cyvevia.sdk.offerwall.ui.fragments;

import android.view.View;
import android.widget.AdapterView;

public class OnQnaSpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

    public final RegisterQnAFragment fragment;

    public OnQnaSpinnerSelectedListener(RegisterQnAFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        fragment.showInputError();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        fragment.showInputError();
    }
}
