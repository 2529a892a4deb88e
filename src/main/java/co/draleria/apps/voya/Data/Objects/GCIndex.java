/*
 * Points at one hole of one course by index, together with its distance. Comparing by
 * nearHoleDistance puts the nearest hole first when sorting. getCurrent resolves the index pair
 * through GCWrapper.
 */
package co.draleria.apps.voya.Data.Objects;

import co.draleria.apps.voya.Data.GCWrapper;

public class GCIndex implements Comparable<GCIndex>{
	
	public int idxCourse;
	public int idxHole;
	public float nearHoleDistance;

	@Override
	public int compareTo(GCIndex other){
		return Float.compare(this.nearHoleDistance, other.nearHoleDistance);
	}

	public GCWrapper.Current getCurrent(){
		return GCWrapper.getInstance().getCurrent(this.idxCourse, this.idxHole);
	}
}
