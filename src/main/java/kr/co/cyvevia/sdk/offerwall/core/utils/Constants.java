package kr.co.cyvevia.sdk.offerwall.core.utils;

/** Shared defaults of the module's widgets. */
public class Constants {
    /** Read by CustomTabLayout.addTab as its starting value. */
    public static int defaultValue = 0;
}
