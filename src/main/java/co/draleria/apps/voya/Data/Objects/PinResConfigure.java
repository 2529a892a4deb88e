/*
 * Pairs a resource ID with a pivot point. Both are set once, at construction.
 */
package co.draleria.apps.voya.Data.Objects;

import android.graphics.PointF;

public class PinResConfigure {

	public final int resID;
	public final PointF pivot;
	
	public PinResConfigure(int resID, float pivotX, float pivotY){
		this.resID = resID;
		this.pivot = new PointF(pivotX, pivotY);
	}
}
