/*
 * Gson-mapped ad entry from the offerwall server, holding mostly raw string fields. Two numeric
 * fields, profit and reward view, are returned as whole-number strings. The entry can report
 * whether its reward status marks it as rewarded. It also carries a card template that callers set
 * per ad kind before rendering.
 */
package kr.co.cyvevia.sdk.offerwall.core.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import kr.co.cyvevia.sdk.offerwall.core.consts.CARD_TEMPLATE_KIND;
import kr.co.cyvevia.sdk.offerwall.core.consts.PARAM_AD_KIND;

public class AdItem implements Serializable {
    /**
     * The fixed serialVersionUID keeps Java serialization compatible for instances passed as
     * Serializable.
     */
    private static final long serialVersionUID = -5262630224688763249L;

    @SerializedName("ad_key") @Expose	private String adKey;
    @SerializedName("ad_type") @Expose	private String adType;
    @SerializedName("ad_type_sub") @Expose	private String adTypeSub;
    @SerializedName("ad_name") @Expose	private String adName;
    @SerializedName("ad_sub_name") @Expose	private String adSubName;
    @SerializedName("ad_description") @Expose	private String adDescription;
    @SerializedName("ad_participation") @Expose	private String adParticipation;
    @SerializedName("ad_profit") @Expose	private String adProfit;
    @SerializedName("ad_currency") @Expose	private String adCurrency;
    @SerializedName("creative_icon") @Expose	private String creativeIcon;
    @SerializedName("creative_list_img") @Expose	private String creativeListImg;
    @SerializedName("creative_detail_img") @Expose	private String creativeDetailImg;
    @SerializedName("creative_front_img") @Expose private String creativeFrontImg;
    @SerializedName("date_start") @Expose	private String dateStart;
    @SerializedName("date_end") @Expose	private String dateEnd;
    @SerializedName("install_checker") @Expose  private String installChecker;
    @SerializedName("os_type") @Expose  private String osType;
    @SerializedName("target_age") @Expose	private String targetAge;
    @SerializedName("target_gender") @Expose	private String targetGender;
    @SerializedName("target_married") @Expose	private String targetMarried;
    @SerializedName("target_carrier") @Expose	private String targetCarrier;
    @SerializedName("check_date") @Expose	private String checkDate;
    @SerializedName("reward_status") @Expose private String rewardStatus;
    @SerializedName("reward_view") @Expose private String rewardView;
    @SerializedName("reward_unit") @Expose private String rewardUnit;

    private CARD_TEMPLATE_KIND cardTemplateKind = CARD_TEMPLATE_KIND.CPA_CPSNS_STYLE_01;

    public String getAdCurrency() {
        return adCurrency;
    }

    public String getAdDescription() {
        return adDescription;
    }

    public String getAdKey() {
        return adKey;
    }

    public String getAdName() {
        return adName;
    }

    public String getAdParticipation() {
        return adParticipation;
    }

    public String getAdProfit() {
        // The stored string is parsed as a double and truncated toward zero: "1500.75" gives
        // "1500" and "-2.9" gives "-2". Values past int range saturate, so "3e9" gives
        // "2147483647". A null value throws NullPointerException and non-numeric text throws
        // NumberFormatException.
        return String.valueOf((int)Double.parseDouble(adProfit));
    }

    public String getAdSubName() {
        return adSubName;
    }

    public String getAdType() {
        return adType;
    }

    public String getAdTypeSub() {
        return adTypeSub;
    }

    public CARD_TEMPLATE_KIND getCardTemplateKind() {
        return cardTemplateKind;
    }

    public String getCheckDate() {
        return checkDate;
    }

    public String getCreativeDetailImg() {
        return creativeDetailImg;
    }

    public String getCreativeFrontImg() {
        return creativeFrontImg;
    }

    public String getCreativeIcon() {
        return creativeIcon;
    }

    public String getCreativeListImg() {
        return creativeListImg;
    }

    public String getDateEnd() {
        return dateEnd;
    }

    public String getDateStart() {
        return dateStart;
    }

    public String getInstallChecker() {
        return installChecker;
    }

    public String getOsType() {
        return osType;
    }

    public String getRewardStatus() {
        return rewardStatus;
    }

    public String getRewardUnit() {
        return rewardUnit;
    }

    public String getRewardView() {
        // Uses the same parse-and-truncate as getAdProfit: "10.0" gives "10", and null or
        // non-numeric text throws.
        return String.valueOf((int)Double.parseDouble(rewardView));
    }

    public String getTargetAge() {
        return targetAge;
    }

    public String getTargetCarrier() {
        return targetCarrier;
    }

    public String getTargetGender() {
        return targetGender;
    }

    public String getTargetMarried() {
        return targetMarried;
    }

    public boolean isRewarded() {
        // True only for the exact, case-sensitive text "REWARD". The null check must come first so
        // that isEmpty and equals are never called on null.
        return null != getRewardStatus() && !getRewardStatus().isEmpty() && getRewardStatus().equals("REWARD");
    }

    public void setAdKey(String adKey) {
        this.adKey = adKey;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    /**
     * The template comes from the queue getter for the given ad kind. CPA and CPSNS share one
     * queue, and any other kind leaves the current template unchanged.
     */
    public void setCardTemplateKind(int count, PARAM_AD_KIND adKind) {
        switch (adKind) {
            case CPA:
            case CPSNS:
                cardTemplateKind = CARD_TEMPLATE_KIND.getCpaCpSnsStyleQueue();
                break;
            case CPC:
                cardTemplateKind = CARD_TEMPLATE_KIND.getCpcStyleQueue();
                break;
            case CPE:
                cardTemplateKind = CARD_TEMPLATE_KIND.getCpeStyleQueue();
                break;
            case CPI:
                cardTemplateKind = CARD_TEMPLATE_KIND.getCpiStyleQueue();
                break;
            case CPS:
                cardTemplateKind = CARD_TEMPLATE_KIND.getCpsStyleQueue();
                break;
            default:
                break;
        }
    }

    @Override
    public String toString() {
        // Lists the identity, creative, date and targeting fields. It leaves out checkDate, the
        // reward fields and the card template.
        return "AdItem{" +
                "adKey='" + adKey + '\'' +
                ", adType='" + adType + '\'' +
                ", adTypeSub='" + adTypeSub + '\'' +
                ", adName='" + adName + '\'' +
                ", adSubName='" + adSubName + '\'' +
                ", adDescription='" + adDescription + '\'' +
                ", adParticipation='" + adParticipation + '\'' +
                ", adProfit='" + adProfit + '\'' +
                ", adCurrency='" + adCurrency + '\'' +
                ", creativeIcon='" + creativeIcon + '\'' +
                ", creativeListImg='" + creativeListImg + '\'' +
                ", creativeDetailImg='" + creativeDetailImg + '\'' +
                ", creativeFrontImg='" + creativeFrontImg + '\'' +
                ", dateStart='" + dateStart + '\'' +
                ", dateEnd='" + dateEnd + '\'' +
                ", installChecker='" + installChecker + '\'' +
                ", osType='" + osType + '\'' +
                ", targetAge='" + targetAge + '\'' +
                ", targetCarrier='" + targetCarrier + '\'' +
                ", targetGender='" + targetGender + '\'' +
                ", targetMarried='" + targetMarried + '\'' +
                '}';
    }
}
