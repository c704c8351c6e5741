/*
 * Keeps a list of map markers for an Android Maps overlay, each drawn with its marker drawable
 * centred on its point. Adding or clearing items calls populate() so the base class re-reads
 * size() and createItem(). Tapping a marker stores its index in the activity and opens a dialog.
 */
package cn.com.jaltara.freebicycle;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class PointOverlay extends ItemizedOverlay<OverlayItem> {
	private List<OverlayItem> itemList = new ArrayList<OverlayItem>();
	private FreeBicycle mapActivity;
    private static final int DIALOG_POINT = 10;

	public PointOverlay(Drawable marker) {
		super(boundCenter(marker));
	}
	
	
	public PointOverlay(Drawable defaultMarker, FreeBicycle mapActivity){
		super(boundCenter(defaultMarker));
		this.mapActivity = mapActivity;
	}

	@Override
	protected OverlayItem createItem(int index) {
		return itemList.get(index);
	}

	@Override
	public int size() {
		return itemList.size();
	}
	
	@Override
	protected boolean onTap(int index) {
		OverlayItem item = itemList.get(index);
		Log.i("onTap", index+":"+item.getPoint().toString());
		// The index is stored first so the dialog can read which item was tapped.
		mapActivity.setSelectedItem(index); 
		mapActivity.showDialog(DIALOG_POINT);
		return super.onTap(index);
	}
	
	public void addOverlay(OverlayItem overlay) {
		itemList.add(overlay);
		// Without populate() the base class would keep showing the old item set.
		this.populate();
	}
	
	public void showPointInfo(){
		
	}
	
	public void clear() {
		itemList.clear();
		this.populate();
	}


}
