/*
 * Builds a list entry from a Course record. It copies the identifiers and texts, derives two
 * boolean flags from counters, and creates its own GCLoader for the course ID. It also carries
 * three optional callbacks that owners set so the entry can trigger an extra action or ask for the
 * download-archive or delete-archive dialog. All copied data is final, and only the listeners can
 * change after construction.
 */
package co.draleria.apps.voya.Data.Objects;

import android.content.Context;

import co.draleria.apps.voya.Data.GCLoader;
import co.draleria.apps.voya.HTTP.Objects.Course;

public class GCListItem {

	private final int nationID;
	private final int gcID;
	private final String title;
	private final int areaID;
	private final String areaString;
	private final boolean hasVideo;
	private final boolean hasXyz;
	private final int ver;

	public int getAreaID(){ return this.areaID; }
	public String getAreaString(){ return this.areaString; }
	public int getGcID(){
		return this.gcID;
	}
	public boolean getHasVideo(){ return this.hasVideo; }
	public boolean getHasXyz(){ return this.hasXyz; }

	public GCLoader getLoader(){
		return loader;
	}
	public int getNationID(){
		return this.nationID;
	}

	/**
	 * Each listener stays null until its setter is called, so callers must null-check what the
	 * getters return.
	 */
	private OnRunExtraListener onRunExtraListener;
	public OnRunExtraListener getOnRunExtraListener(){return this.onRunExtraListener;}
	public void setOnRunExtraListener(OnRunExtraListener listener){ this.onRunExtraListener = listener;}
	public interface OnRunExtraListener{
		/**
		 * @param item this
		 */
		void onRun(GCListItem item);
	}

	private OnShowDialogDownloadArchiveListener onShowDialogDownloadArchiveListener;
	public OnShowDialogDownloadArchiveListener getOnShowDialogDownloadArchiveListener(){return this.onShowDialogDownloadArchiveListener;}
	public void setOnShowDialogDownloadArchiveListener(OnShowDialogDownloadArchiveListener listener){ this.onShowDialogDownloadArchiveListener = listener;}
	public interface OnShowDialogDownloadArchiveListener{
		/**
		 * @param item this
		 */
		void onShow(GCListItem item);
	}

	private OnShowDialogDeleteArchiveListener onShowDialogDeleteArchiveListener;
	public OnShowDialogDeleteArchiveListener getOnShowDialogDeleteArchiveListener(){return this.onShowDialogDeleteArchiveListener;}
	public void setOnShowDialogDeleteArchiveListener(OnShowDialogDeleteArchiveListener listener){ this.onShowDialogDeleteArchiveListener = listener;}
	/**
	 * Unlike the other two callbacks, this one also passes the item's list position, which the
	 * caller supplies.
	 */
	public interface OnShowDialogDeleteArchiveListener{
		/**
		 * @param position position of the item
		 * @param item this
		 */
		void onShow(int position, GCListItem item);
	}


	/**
	 * Created once per entry in the constructor and bound to this entry's gcID, so every call to
	 * getLoader returns the same loader.
	 */
	private final GCLoader loader;
	public GCListItem(final Context context, final Course data){
		this.nationID = data.nationID;
		this.gcID = data.gcID;
		this.title = data.title;
		this.areaID = data.areaID;
		this.areaString = data.areaString;
		// Only a count above five counts as having video: a count of 5 gives false and 6 gives
		// true.
		this.hasVideo = data.cntVideoData > 5;
		// Only the exact value 1 sets the flag. Any other number, 2 included, gives false.
		this.hasXyz = data.hasXyz == 1;
		this.ver = data.ver;
		this.loader =  new GCLoader(context, gcID);
	}

	public String getTitle(){
		return this.title;
	}
	public int getVer(){
		return this.ver;
	}
}
