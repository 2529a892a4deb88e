/*
 * Holds a user's id, phone number, gender code and age, built through the nested UserInfoBuilder
 * and read back through getters. Helpers render the gender as English or Korean text and the phone
 * number with dashes.
 */
package kr.co.cyvevia.sdk.offerwall.core.models;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * 유저 정보를 표현
 */
public class UserInfo implements Serializable {
    private static final long serialVersionUID = -6461280150010793429L;

    private final String id;
    private String phoneNumber;
    /**
     * Gender code where MALE is 1 and FEMALE is 0. An unset gender keeps Java's default of 0, so
     * it reads as female.
     */
    private int gender;
    private String age;

    private static final int FEMALE = 0;
    private static final int MALE = 1;

    private UserInfo(String id) {
        this.id = id;
    }

    public String getAge() {
        return age;
    }

    public int getGender() {
        return gender;
    }

    public String getGenderStringEng() {
        // Any code other than 0 or 1 yields an empty string, and the Korean variant below follows
        // the same rule.
        return (gender == MALE ? "Male" : (gender == FEMALE) ? "Female" : "");
    }

    public String getGenderStringKor() {
        return (gender == MALE ? "남" : (gender == FEMALE) ? "여" : "");
    }

    public String getId() {
        return id;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPhoneNumberDash() {
        // Prefixes are tried in array order and the first whole-string match wins. What follows
        // the prefix splits into a middle group and the last four digits, so "01012345678" becomes
        // "010-1234-5678" and "0212345678" becomes "02-1234-5678".
        String arrEx[] = {"010", "011", "016", "017", "018", "019", "02", "051", "053", "032", "062", "042", "052", "044", "031", "033", "043", "041", "063", "061", "054", "055", "064"};

        for (String ex: arrEx) {
            String regex = "(" + ex + ")(.+)(.{4})";
            if(phoneNumber != null && Pattern.matches(regex, phoneNumber)) {
                return phoneNumber.replaceAll(regex, "$1-$2-$3");
            }
        }
        // A number matching no prefix, or a missing one (null), is returned unchanged, without
        // dashes.
        return phoneNumber;
    }

    public static class UserInfoBuilder {
        private final String id;
        private String phoneNumber;
        private int gender;
        private String age;

        public UserInfoBuilder(String id) {
            this.id = id;
        }

        /**
         * Copies the builder's values into a new UserInfo. id is fixed when the builder is
         * created, and the other fields stay null or 0 if never set.
         */
        public UserInfo build() {
            UserInfo userInfo = new UserInfo(this.id);
            userInfo.phoneNumber = this.phoneNumber;
            userInfo.gender = this.gender;
            userInfo.age = this.age;

            return userInfo;
        }

        public UserInfoBuilder setAge(String age) {
            this.age = age;
            return this;
        }

        public UserInfoBuilder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        public UserInfoBuilder setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }
    }
}
