/*
 * Runs a form for sending a question about an ad: a spinner of ads, fields for the question, name,
 * email and contact number, a consent checkbox and a submit button. onCreateView binds the views,
 * fills the spinner from loadAdList, whose list the view model's ad-list request extends later,
 * and then attaches listeners. Spinner and checkbox changes rerun showInputError, which shows the
 * label of the first field that getInputErrorCode rejects. Submitting focuses that field; once
 * every field passes and consent is given, it sends registerQnA, and on success it opens the
 * finish screen and closes the host activity.
 */
package kr.co.cyvevia.sdk.offerwall.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.LinkedList;
import java.util.List;

import kr.co.cyvevia.sdk.R;
import kr.co.cyvevia.sdk.offerwall.core.consts.REQUEST_KIND;
import kr.co.cyvevia.sdk.offerwall.core.consts.RESPONSE_KIND;
import kr.co.cyvevia.sdk.offerwall.core.models.AdItem;
import kr.co.cyvevia.sdk.offerwall.core.models.PointClickViewModel;
import kr.co.cyvevia.sdk.offerwall.core.utils.Common;
import kr.co.cyvevia.sdk.offerwall.core.utils.PointLog;
import kr.co.cyvevia.sdk.offerwall.ui.activities.ActionMoreActivity;
import kr.co.cyvevia.sdk.offerwall.ui.activities.FinishQnARegisterActivity;
import kr.co.cyvevia.sdk.offerwall.ui.activities.PointClickOfferwallMainActivity;
import kr.co.cyvevia.sdk.offerwall.ui.adapters.AdItemSpinnerAdapter;

public class RegisterQnAFragment extends Fragment {

    @BindView(1969) public Spinner qnaAdListSpinner;
    @BindView(1844) public EditText etInputQuestions;
    @BindView(1843) public EditText etInputName;
    @BindView(1842) public EditText etInputEmailAddress;
    @BindView(1841) public EditText etInputContactNumber;
    @BindView(1793) public CheckBox checkBoxQnaAgreePrivacyPolicy;
    @BindView(1775) public Button btnRegisterQna;

    @BindView(2127) public TextView tvCheckSpinner;
    @BindView(2124) public TextView tvCheckInputQuestions;
    @BindView(2123) public TextView tvCheckInputName;
    @BindView(2122) public TextView tvCheckInputEmailAddress;
    @BindView(2121) public TextView tvCheckInputContactNumber;
    @BindView(2154) public TextView tvQnaPrivacyPolicy;

    public AdItemSpinnerAdapter adapter;

    /**
     * Serves as the LifecycleOwner for both observe calls, so their observers are removed when
     * this fragment is destroyed; it is also handed to each listener.
     */
    public final RegisterQnAFragment selfFragment = this;
    /**
     * Read from Common once, when the fragment object is built, so Common.mainActivity must be set
     * before then; loadAdList and onRegisterClick dereference it for placementUid and pickerUid.
     */
    public final PointClickOfferwallMainActivity offerwallActivity = Common.mainActivity;
    public final ActionMoreActivity moreActivity = Common.moreActivity;

    public Unbinder unbinder;

    public PointClickViewModel viewModel;
    public InputMethodManager inputMethodManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_qna, container, false);
        unbinder = ButterKnife.bind(this, view);

        List<AdItem> adItems = loadAdList();
        // The adapter wraps the very list that loadAdList returns, so the observer's addAll
        // followed by notifyDataSetChanged is enough to show fetched ads.
        adapter = new AdItemSpinnerAdapter(getActivity(), adItems);
        qnaAdListSpinner.setAdapter(adapter);
        // Index 0 is loadAdList's placeholder, so the form opens with no ad chosen.
        qnaAdListSpinner.setSelection(0);

        setupListeners();

        return view;
    }

    /**
     * Returns a placeholder and an other-inquiry entry at once and starts the ad-list request; a
     * successful, non-empty result is appended to this same list whenever the observer fires.
     */
    public final List<AdItem> loadAdList() {
        List<AdItem> adItems = new LinkedList<AdItem>();

        // Only a display name is set here and no ad key, so unless AdItem supplies one, choosing
        // this row fails check 1 in getInputErrorCode.
        AdItem dummy = new AdItem();
        dummy.setAdName("문의할 광고 선택");
        adItems.add(dummy);

        // Scoped to the offerwall activity, so the provider returns that activity's existing
        // PointClickViewModel if there is one; only otherwise does it build one through
        // NewInstanceFactory's no-argument construction.
        viewModel = new ViewModelProvider(offerwallActivity, new ViewModelProvider.NewInstanceFactory()).get(PointClickViewModel.class);
        viewModel.getAvailableQnAList(
                REQUEST_KIND.BASIC_AVAILABLE_QNA_LIST,
                Common.getAppVersion(),
                offerwallActivity.placementUid,
                offerwallActivity.pickerUid,
                Common.getGaid()
        ).observe(selfFragment, result -> {
            // Unmapped codes give null and are dropped; ERROR_999 below is dropped as well, with
            // neither a dialog nor a log entry.
            RESPONSE_KIND responseKind = RESPONSE_KIND.getResponseKindByResponseCode(result.getResultCode());
            if (responseKind != null) {
                switch (responseKind) {
                    case SUCCESS_200:
                        if (!result.getAdList().isEmpty()) {
                            adItems.addAll(result.getAdList());
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case ERROR_999:
                        break;
                    default:
                        offerwallActivity.showDialogMessage(moreActivity, responseKind.getQnaAvailableAdsResponseUIMessage());
                        PointLog.logError(responseKind.getRewardCheckResponseUIMessage() + " 에러코드:" + result.getResultCode()
                                + "\n에러메시지:" + result.getResultMessage());
                        break;
                }
            }
        });

        // 기타 문의용 항목
        dummy = new AdItem();
        dummy.setAdName("기타 문의");
        // The non-empty key "0" lets this row pass the ad check even when no ads were fetched.
        dummy.setAdKey("0");
        adItems.add(dummy);

        return adItems;
    }

    /**
     * Clears every label before attaching listeners; spinner selection and checkbox clicks rerun
     * showInputError, and each text field gets a watcher that holds this fragment.
     */
    public final void setupListeners() {
        hideCheckMessages();

        qnaAdListSpinner.setOnItemSelectedListener(new OnQnaSpinnerSelectedListener(selfFragment));
        checkBoxQnaAgreePrivacyPolicy.setOnClickListener(v -> showInputError());
        etInputQuestions.addTextChangedListener(new QuestionsTextWatcher(selfFragment));
        etInputName.addTextChangedListener(new NameTextWatcher(selfFragment));
        etInputEmailAddress.addTextChangedListener(new EmailTextWatcher(selfFragment));
        etInputContactNumber.addTextChangedListener(new ContactTextWatcher(selfFragment));
        btnRegisterQna.setOnClickListener(this::onRegisterClick);

        // 개인정보처리방침 링크 활성화
        tvQnaPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        checkBoxQnaAgreePrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Does exactly one of three things: moves focus to the first failing field, shows the consent
     * dialog, or sends the question.
     */
    private void onRegisterClick(View view) {

        // showInputError has already shown the label; getInputErrorCode is asked again only to
        // pick the field, and it gives the same code because nothing changed between the two
        // calls.
        if (showInputError()) {
            switch (getInputErrorCode()) {
                case 1: qnaAdListSpinner.setFocusable(true);
                    qnaAdListSpinner.setFocusableInTouchMode(true);
                    qnaAdListSpinner.requestFocus();
                    return;
                case 2: etInputQuestions.setFocusable(true);
                    etInputQuestions.setFocusableInTouchMode(true);
                    etInputQuestions.requestFocus();
                    etInputQuestions.setCursorVisible(true);
                    showKeyboard();
                    return;
                // Empty (3) and malformed (6) names share one focus target; the email and contact
                // pairs below do the same.
                case 3: case 6: etInputName.setFocusable(true);
                    etInputName.setFocusableInTouchMode(true);
                    etInputName.requestFocus();
                    etInputName.setCursorVisible(true);
                    showKeyboard();
                    return;
                case 4: case 7: etInputEmailAddress.setFocusable(true);
                    etInputEmailAddress.setFocusableInTouchMode(true);
                    etInputEmailAddress.requestFocus();
                    etInputEmailAddress.setCursorVisible(true);
                    showKeyboard();
                    return;
                case 5: case 8: etInputContactNumber.setFocusable(true);
                    etInputContactNumber.setFocusableInTouchMode(true);
                    etInputContactNumber.requestFocus();
                    etInputContactNumber.setCursorVisible(true);
                    showKeyboard();
                    return;
            }

            return;
        }

        // Consent is checked only after every field passes, so an unchecked box is the last thing
        // reported.
        if (checkBoxQnaAgreePrivacyPolicy.isChecked()) {
            viewModel.registerQnA(
                    REQUEST_KIND.BASIC_REGISTER_QNA,
                    Common.getAppVersion(),
                    offerwallActivity.placementUid,
                    offerwallActivity.pickerUid,
                    Common.getGaid(),
                    ((AdItem) qnaAdListSpinner.getSelectedItem()).getAdKey(),
                    etInputEmailAddress.getText().toString(),
                    etInputContactNumber.getText().toString(),
                    etInputName.getText().toString(),
                    etInputQuestions.getText().toString()
            ).observe(selfFragment, result -> {
                RESPONSE_KIND responseKind = RESPONSE_KIND.getResponseKindByResponseCode(result.getResultCode());
                if (responseKind != null) {
                    switch (responseKind) {
                        case SUCCESS_200:
                            // Navigation needs Common.hasRequiredActivities to accept the host;
                            // otherwise a success result shows nothing.
                            if(Common.hasRequiredActivities(getActivity())) {
                                Intent intentFinishQnARegister = new Intent();
                                intentFinishQnARegister.setClassName(getActivity(), FinishQnARegisterActivity.class.getName());
                                intentFinishQnARegister.putExtra("responseResultMessage", result.getResultMessage());
                                startActivity(intentFinishQnARegister);
                                // Finishing the host means that leaving the finish screen does not
                                // return to the form.
                                getActivity().finish();
                            }
                            break;
                        case ERROR_999:
                            break;
                        default:
                            offerwallActivity.showDialogMessage(moreActivity, responseKind.getRegisterQnaResponseUIMessage());
                            PointLog.logError(responseKind.getRewardCheckResponseUIMessage() + " 에러코드:" + result.getResultCode()
                                    + "\n에러메시지:" + result.getResultMessage());
                            break;
                    }
                }
            });
        } else {
            offerwallActivity.showDialogMessage(moreActivity, getResources().getString(R.string.str_check_agree_privacy_policy));
        }
    }

    // 입력 오류 코드 반환 (-1: 전체 정상)
    public final int getInputErrorCode() {

        // A null selection is not an AdItem, so an empty spinner also returns 1, as does any row
        // whose key is null or empty.
        if (!(qnaAdListSpinner.getSelectedItem() instanceof AdItem)
                || ((AdItem)qnaAdListSpinner.getSelectedItem()).getAdKey() == null
                || ((AdItem)qnaAdListSpinner.getSelectedItem()).getAdKey().isEmpty())
            return 1;

        // Only emptiness is tested here, so a question made of spaces passes.
        if (etInputQuestions.getText().toString() == null || etInputQuestions.getText().toString().isEmpty())
            return 2;

        // A name of spaces only counts as empty.
        if (etInputName.getText().toString() == null || etInputName.getText().toString().isEmpty() || etInputName.getText().toString().trim().isEmpty())
            return 3;

        if (etInputEmailAddress.getText().toString() == null || etInputEmailAddress.getText().toString().isEmpty())
            return 4;

        if (etInputContactNumber.getText().toString() == null || etInputContactNumber.getText().toString().isEmpty())
            return 5;

        // 형식 유효성 검사
        // name
        if (!etInputName.getText().toString().matches("^[가-힣a-zA-Z\\s]{1,32}$"))
            return 6;

        // email
        if (!etInputEmailAddress.getText().toString().matches("^[a-zA-Z0-9\\.\\-_]+@([a-zA-Z0-9\\-]+\\.)+[a-zA-Z]{2,6}$"))
            return 7;

        // contact
        if (!etInputContactNumber.getText().toString().matches("^(01[016789]{1}|02|0[3-9]{1}[0-9]{1})-?[0-9]{3,4}-?[0-9]{4}$"))
            return 8;

        // 전체 정상인 경우
        return -1;
    }

    /**
     * Only hides the labels and leaves their text in place, which is why showInputError sets the
     * name, email and contact text each time: each of those labels serves both the empty case and
     * the malformed case.
     */
    public final void hideCheckMessages() {
        tvCheckSpinner.setVisibility(View.GONE);
        tvCheckInputQuestions.setVisibility(View.GONE);
        tvCheckInputName.setVisibility(View.GONE);
        tvCheckInputEmailAddress.setVisibility(View.GONE);
        tvCheckInputContactNumber.setVisibility(View.GONE);
    }

    /**
     * Returns true when any field fails; hiding all labels first leaves at most one of them
     * visible after each call.
     */
    public final boolean showInputError() {

        hideCheckMessages();

        int errorCode = getInputErrorCode();

        switch (errorCode) {
            case 1:
                tvCheckSpinner.setVisibility(View.VISIBLE);
                return true;
            case 2:
                tvCheckInputQuestions.setVisibility(View.VISIBLE);
                return true;
            case 3:
                tvCheckInputName.setText(getContext().getResources().getString(R.string.str_check_input_name));
                tvCheckInputName.setVisibility(View.VISIBLE);
                return true;
            case 4:
                tvCheckInputEmailAddress.setText(getContext().getResources().getString(R.string.str_check_input_email_address));
                tvCheckInputEmailAddress.setVisibility(View.VISIBLE);
                return true;
            case 5:
                tvCheckInputContactNumber.setText(getContext().getResources().getString(R.string.str_check_input_contact_number));
                tvCheckInputContactNumber.setVisibility(View.VISIBLE);
                return true;
            case 6:
                tvCheckInputName.setText(getContext().getResources().getString(R.string.str_check_input_valid_name));
                tvCheckInputName.setVisibility(View.VISIBLE);
                return true;
            case 7:
                tvCheckInputEmailAddress.setText(getContext().getResources().getString(R.string.str_check_input_valid_email_address));
                tvCheckInputEmailAddress.setVisibility(View.VISIBLE);
                return true;
            case 8:
                tvCheckInputContactNumber.setText(getContext().getResources().getString(R.string.str_check_input_valid_contact_number));
                tvCheckInputContactNumber.setVisibility(View.VISIBLE);
                return true;
        }

        return errorCode != -1;
    }

    /**
     * Targets whichever view has focus in moreActivity, so callers must request focus on a field
     * first.
     */
    public void showKeyboard() {
        if (inputMethodManager == null) inputMethodManager = (InputMethodManager) moreActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(moreActivity.getCurrentFocus(), 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unbinder is null if onCreateView never ran; unbind sets the bound view fields back to
        // null.
        if (unbinder != null) {
            unbinder.unbind();
            PointLog.logInfo("ButterKnife unbinded successfully.");
        }
    }
}
