/*
 * Binds the form fragment's views: the constructor finds each required view in the inflated layout
 * by resource id, checks its type and stores it in the matching public field of the fragment.
 * unbind clears those fields and the target, so a second call throws instead of running again.
 */
package kr.co.cyvevia.sdk.offerwall.ui.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import kr.co.cyvevia.sdk.R;

public class RegisterQnAFragment_ViewBinding implements Unbinder {
  public RegisterQnAFragment target;

  /**
   * The quoted field description is what ButterKnife's lookup reports when a view is missing or
   * has another type, and in that case construction fails with an exception.
   */
  public RegisterQnAFragment_ViewBinding(RegisterQnAFragment target, View source) {
    this.target = target;

    target.qnaAdListSpinner = Utils.findRequiredViewAsType(source, R.id.qna_ad_list_spinner, "field 'qnaAdListSpinner'", Spinner.class);
    target.etInputQuestions = Utils.findRequiredViewAsType(source, R.id.et_input_questions, "field 'etInputQuestions'", EditText.class);
    target.etInputName = Utils.findRequiredViewAsType(source, R.id.et_input_name, "field 'etInputName'", EditText.class);
    target.etInputEmailAddress = Utils.findRequiredViewAsType(source, R.id.et_input_email_address, "field 'etInputEmailAddress'", EditText.class);
    target.etInputContactNumber = Utils.findRequiredViewAsType(source, R.id.et_input_contact_number, "field 'etInputContactNumber'", EditText.class);
    target.checkBoxQnaAgreePrivacyPolicy = Utils.findRequiredViewAsType(source, R.id.chkbx_qna_agree_privacy_policy, "field 'checkBoxQnaAgreePrivacyPolicy'", CheckBox.class);
    target.btnRegisterQna = Utils.findRequiredViewAsType(source, R.id.btn_register_qna, "field 'btnRegisterQna'", Button.class);
    target.tvCheckSpinner = Utils.findRequiredViewAsType(source, R.id.tv_check_spinner, "field 'tvCheckSpinner'", TextView.class);
    target.tvCheckInputQuestions = Utils.findRequiredViewAsType(source, R.id.tv_check_input_questions, "field 'tvCheckInputQuestions'", TextView.class);
    target.tvCheckInputName = Utils.findRequiredViewAsType(source, R.id.tv_check_input_name, "field 'tvCheckInputName'", TextView.class);
    target.tvCheckInputEmailAddress = Utils.findRequiredViewAsType(source, R.id.tv_check_input_email_address, "field 'tvCheckInputEmailAddress'", TextView.class);
    target.tvCheckInputContactNumber = Utils.findRequiredViewAsType(source, R.id.tv_check_input_contact_number, "field 'tvCheckInputContactNumber'", TextView.class);
    target.tvQnaPrivacyPolicy = Utils.findRequiredViewAsType(source, R.id.tv_qna_privacy_policy, "field 'tvQnaPrivacyPolicy'", TextView.class);
  }

  @Override
  public void unbind() {
    // The local copy lets target be cleared before the fields are nulled, and the null check makes
    // a repeated call fail with IllegalStateException rather than touch the fragment twice.
    RegisterQnAFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, every bound field in the fragment is null again, so the fragment must not reach
    // its views through them afterwards.
    target.qnaAdListSpinner = null;
    target.etInputQuestions = null;
    target.etInputName = null;
    target.etInputEmailAddress = null;
    target.etInputContactNumber = null;
    target.checkBoxQnaAgreePrivacyPolicy = null;
    target.btnRegisterQna = null;
    target.tvCheckSpinner = null;
    target.tvCheckInputQuestions = null;
    target.tvCheckInputName = null;
    target.tvCheckInputEmailAddress = null;
    target.tvCheckInputContactNumber = null;
    target.tvQnaPrivacyPolicy = null;
  }
}
