/*
 * Partner record tying an ad to a package: placement uid, picker uid in sent and decoded forms, ad
 * id, package name and action type. Builder.build URL-decodes the inputs and copies them into a
 * new record through the private constructor. PackageReceiver fetches such records by package name
 * and branches on actionType, then uses pickerUid and adId for the confirmation request.
 */
package kr.co.cyvevia.sdk.offerwall.core.models;

import android.util.Base64;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class PartnerInfo implements Serializable {
    private static final long serialVersionUID = -6953290601542640796L;

    public String placementUid;
    public String pickerUid;
    public String pickerUidOriginal;
    public String adId;
    public String packageName;
    public String actionType;

    /**
     * Private, so instances come only from Builder.build. It copies the builder's fields as they
     * stand at that moment.
     */
    private PartnerInfo(Builder builder) {
        this.placementUid = builder.placementUid;
        this.pickerUid = builder.pickerUid;
        this.pickerUidOriginal = builder.pickerUidOriginal;
        this.adId = builder.adId;
        this.packageName = builder.packageName;
        this.actionType = builder.actionType;
    }

    @Override
    public String toString() {
        return "PartnerInfo{" +
                "placementUid='" + placementUid + '\'' +
                ", pickerUid='" + pickerUid + '\'' +
                ", pickerUidOriginal='" + pickerUidOriginal + '\'' +
                ", adId='" + adId + '\'' +
                ", packageName='" + packageName + '\'' +
                ", actionType='" + actionType + '\'' +
                '}';
    }

    public static class  Builder {
        public String placementUid;
        public String pickerUid;
        public String pickerUidOriginal;
        public String adId;
        public String packageName;
        public String actionType;

        // Returns null when UTF-8 decoding is unsupported.
        public PartnerInfo build(String placementUid, String pickerUid, String adId, String packageName, String actionType
                                    , boolean setting_buddy_base64_encode) {
            // URLDecoder.decode throws IllegalArgumentException on a malformed escape such as
            // "%zz". Only UnsupportedEncodingException is caught here.
            try {
                this.placementUid = URLDecoder.decode(placementUid, "UTF-8");
                // The picker uid is kept as given when it is already Base64 encoded.
                if(setting_buddy_base64_encode) {
                    this.pickerUid = pickerUid;
                } else {
                    // Encodes the raw, still URL-encoded string's bytes in the default charset.
                    // NO_WRAP keeps the output on one line, so "abc" becomes "YWJj".
                    this.pickerUid = Base64.encodeToString(pickerUid.getBytes(), Base64.NO_WRAP);
                }
                // Decoded in both branches, so "a%2Bb" becomes "a+b", while a literal '+' in the
                // input becomes a space.
                this.pickerUidOriginal = URLDecoder.decode(pickerUid, "UTF-8");
                this.adId = URLDecoder.decode(adId, "UTF-8");
                this.packageName = URLDecoder.decode(packageName, "UTF-8");
                this.actionType = URLDecoder.decode(actionType, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }

            // The builder keeps its fields after building. Calling build again overwrites them and
            // yields a separate record.
            return new PartnerInfo(this);
        }
    }
}
