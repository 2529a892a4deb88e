/*
 * Binds each card template style to an index and a drawable resource id, and supplies one style
 * per ad category. Lookups by resource id or by index scan values() and fall back to
 * CPA_CPSNS_STYLE_01 instead of returning null. The five static queues are shared by every caller
 * for the life of the class. Each queue getter refills its own queue with a single style when it
 * is empty and then polls it, so each call returns that category's one style and leaves the queue
 * empty again. Bitmaps are decoded through Common.context.
 */
package kr.co.cyvevia.sdk.offerwall.core.consts;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.LinkedList;
import java.util.Queue;

import kr.co.cyvevia.sdk.R;
import kr.co.cyvevia.sdk.offerwall.core.utils.Common;

public enum CARD_TEMPLATE_KIND {

    CPA_CPSNS_STYLE_01(2, R.drawable.card_template_cpa_cpsns_01),
    CPC_STYLE_05(12, R.drawable.card_template_cpc_05),
    CPE_STYLE_03(16, R.drawable.card_template_cpe_03),
    CPI_STYLE_02(21, R.drawable.card_template_cpi_02),
    CPS_STYLE_04(29, R.drawable.card_template_cps_04);

    /**
     * Key searched by getCardTemplateKindByIdx; the values 2, 12, 16, 21 and 29 are not contiguous
     * and do not follow ordinal().
     */
    private final int idx;
    private final int basicCardTemplateResId;

    /**
     * One queue per ad category; all start empty and are filled only by their matching getter.
     */
    private static final Queue<CARD_TEMPLATE_KIND> cpaCpsnsCardStyleQueue = new LinkedList<>();
    private static final Queue<CARD_TEMPLATE_KIND> cpcCardStyleQueue = new LinkedList<>();
    private static final Queue<CARD_TEMPLATE_KIND> cpeCardStyleQueue = new LinkedList<>();
    private static final Queue<CARD_TEMPLATE_KIND> cpiCardStyleQueue = new LinkedList<>();
    private static final Queue<CARD_TEMPLATE_KIND> cpsCardStyleQueue = new LinkedList<>();

    /**
     * Decodes the drawable anew on each call. Any exception, including one thrown when
     * Common.context is still null, gives null, so callers must handle a null Bitmap.
     */
    public Bitmap getBasicCardTemplate() {
        Bitmap returnBitmap;

        try {
            returnBitmap = BitmapFactory.decodeResource(Common.context.getResources(), basicCardTemplateResId);
        } catch(Exception e) {
            returnBitmap = null;
        }

        return returnBitmap;
    }

    CARD_TEMPLATE_KIND(int idx, int basicCardTemplateResId) {
        this.idx = idx;
        this.basicCardTemplateResId = basicCardTemplateResId;
    }

    /**
     * A miss returns CPA_CPSNS_STYLE_01, so callers cannot tell an unknown id from a real match;
     * for example, resId 0 gives CPA_CPSNS_STYLE_01.
     */
    public static CARD_TEMPLATE_KIND getCardTemplateKind(int resId) {
        for(CARD_TEMPLATE_KIND cardTemplateKind : CARD_TEMPLATE_KIND.values()) {
            if(cardTemplateKind.getBasicCardTemplateResId() == resId) {
                return cardTemplateKind;
            }
        }

        return CPA_CPSNS_STYLE_01;
    }

    /**
     * For example, idx 12 gives CPC_STYLE_05, while idx 3 matches nothing and falls back to
     * CPA_CPSNS_STYLE_01.
     */
    public static CARD_TEMPLATE_KIND getCardTemplateKindByIdx(int idx) {
        for(CARD_TEMPLATE_KIND cardTemplateKind : CARD_TEMPLATE_KIND.values()) {
            if(cardTemplateKind.getIdx() == idx) {
                return cardTemplateKind;
            }
        }

        return CPA_CPSNS_STYLE_01;
    }

    /**
     * Refilling before the poll means the result is never null: an empty queue gets
     * CPA_CPSNS_STYLE_01 added, and poll removes it at once.
     */
    public static CARD_TEMPLATE_KIND getCpaCpSnsStyleQueue() {
        if(cpaCpsnsCardStyleQueue.isEmpty()) {
            cpaCpsnsCardStyleQueue.add(CPA_CPSNS_STYLE_01);
        }

        return cpaCpsnsCardStyleQueue.poll();
    }

    public static CARD_TEMPLATE_KIND getCpcStyleQueue() {
        if(cpcCardStyleQueue.isEmpty()) {
            cpcCardStyleQueue.add(CPC_STYLE_05);
        }

        return cpcCardStyleQueue.poll();
    }

    public static CARD_TEMPLATE_KIND getCpeStyleQueue() {
        if(cpeCardStyleQueue.isEmpty()) {
            cpeCardStyleQueue.add(CPE_STYLE_03);
        }

        return cpeCardStyleQueue.poll();
    }

    public static CARD_TEMPLATE_KIND getCpiStyleQueue() {
        if(cpiCardStyleQueue.isEmpty()) {
            cpiCardStyleQueue.add(CPI_STYLE_02);
        }

        return cpiCardStyleQueue.poll();
    }

    public static CARD_TEMPLATE_KIND getCpsStyleQueue() {
        if(cpsCardStyleQueue.isEmpty()) {
            cpsCardStyleQueue.add(CPS_STYLE_04);
        }

        return cpsCardStyleQueue.poll();
    }

    public int getBasicCardTemplateResId() { return basicCardTemplateResId; }
    public int getIdx() { return idx; }

}
