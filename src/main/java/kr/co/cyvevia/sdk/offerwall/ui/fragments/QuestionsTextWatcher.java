package kr.co.cyvevia.sdk.offerwall.ui.fragments;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Re-runs the inquiry form's validation on every change of its question field, so the field's message
 * updates live.
 */
public class QuestionsTextWatcher implements TextWatcher {

    /**
     * Kept for the watcher's whole life, so the form's validation can be re-run after each edit of
     * the question.
     */
    public final RegisterQnAFragment fragment;

    public QuestionsTextWatcher(RegisterQnAFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after each edit is applied, so validation always sees the finished text rather than
        // a half-made change.
        fragment.showInputError();
    }
}
