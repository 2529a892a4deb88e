/*
 * Holds three distances between two points (flat ground distance, height difference and a
 * height-corrected distance) and formats each as text in meters or yards, following the unit
 * chosen in LocalSettings. Values come from a pair of PinViews, from a pair of Locations whose
 * heights are read through GCWrapper, or are passed in directly. Fields are public and can be
 * overwritten with set.
 */
package co.draleria.apps.voya.Data.Objects;

import android.content.Context;
import android.location.Location;

import co.draleria.apps.voya.Data.GCWrapper;
import co.draleria.apps.voya.Data.LocalSettings;
import co.draleria.apps.voya.Helpers.Maths;
import co.draleria.apps.voya.View.Navigation.PinView;

import java.util.Locale;

public class DistanceInfo {


	//T-----T get string
	public String getDistFlatString(Context context){
		return getUnitString(context, distFlat, false);
	}
	public String getDistCorrectionString(Context context){
		return getUnitString(context, distCorrection, false);
	}
	public String getHeightDiffString(Context context){
		return getUnitString(context, heightDiff, true);
	}
	/**
	 * Values under 10 are tested in meters before any conversion. In meters they show two decimals
	 * (7.5 gives "7.50m"). In yards they are converted and truncated to a whole number. Values of
	 * 10 and more are truncated to whole numbers, and height differences get a leading "+".
	 * Negative values are always under 10, so a height difference of -25 prints as "-25.00m" with
	 * no sign added.
	 */
	private String getUnitString(Context context, float distance, boolean isHeight){
		final String m = "m", yd = "yd", plus = "+", percentD = "%d";
		final Locale locale = Locale.getDefault();
		final LocalSettings settings = LocalSettings.getInstance(context);
		String numberFormat;
		int distanceInt;
		boolean isMeter = settings.getDistanceUnit() == LocalSettings.METER;

		if(distance < 10f){ //under 10m
			if(isMeter){
				numberFormat = String.format(locale, "%.2f%s", distance, m);
			}else{
				//meter to yard
				distance = Maths.meterToYard(distance); //m > yd
				numberFormat = String.format(locale, "%d%s", (int) distance, yd);
			}
		}else{
			// For any value of 10 or more the truncated int is never 0, so every height value in
			// this branch gets the "+".
			boolean isPlus = isHeight && ((int) distance != 0);
			String format = (isPlus) ? plus + percentD + "%s" : "%d%s";
			if(isMeter){
				//normal
				distanceInt = (int) distance;
				numberFormat = String.format(locale, format, distanceInt, m);
			}else{
				//meter to yard
				distanceInt = (int)Maths.meterToYard(distance); // m > yd
				numberFormat = String.format(locale, format, distanceInt, yd);
			}

		}
		return numberFormat;
	}

	/**
	 * Unlike getUnitString, this always keeps two decimals, whatever the size of the value. Yards
	 * are converted from meters before formatting.
	 */
	private String getUnitStringOnGreen(Context context, float distance){
		final String m = "m", yd = "yd";
		final Locale locale = Locale.getDefault();
		final LocalSettings settings = LocalSettings.getInstance(context);
		String numberFormat;
if(settings.getDistanceUnit() == LocalSettings.METER){
			String format = "%.2f%s";
			numberFormat = String.format(locale, format, distance, m);
		}else{
			String format = "%.2f%s";
			distance = Maths.meterToYard(distance); //m > yd
			numberFormat = String.format(locale, format, distance, yd);
		}

		return numberFormat;
	}


	//T-----T create
	public DistanceInfo(PinView viewFrom, PinView viewTo){
		this(viewFrom.getPositionGeo(), viewTo.getPositionGeo());
	}
	
	public DistanceInfo(Location from, Location to){
		this.distFlat = from.distanceTo(to);
		// Heights come from the GCWrapper singleton, so its data must already be loaded for these
		// two points.
		float heightFrom = GCWrapper.getInstance().getHeight(from);
		float heightTo = GCWrapper.getInstance().getHeight(to);
		this.heightDiff = heightTo - heightFrom;
		// flat distance corrected by the height difference
		this.distCorrection = (float) (this.distFlat + this.heightDiff + (10d * Math.atan(Math.toRadians(this.heightDiff))));
	}

	/**
	 * Stores the three values as given, with no recomputation, so they need not agree with the
	 * formula above.
	 */
	public DistanceInfo(float distFlat, float distCorrection, float heightDiff){
		this.distFlat = distFlat;
		this.distCorrection = distCorrection;
		this.heightDiff = heightDiff;
	}
	
	
	//T-----T command
	public void set(DistanceInfo other){
		// Copies all three values into this instance, so holders of this object see the new
		// distances without a new reference.
		this.distFlat = other.distFlat;
		this.distCorrection = other.distCorrection;
		this.heightDiff = other.heightDiff;
	}


	
	//T-----T property
	public float distFlat;
	public float distCorrection;
	public float heightDiff;

}
