/*
 * Holds marker items in its own list and draws them with a centre-bound marker; addOverlay and
 * clearOverlay change the list and call populate so items are re-read through size and createItem.
 */
package cn.com.jaltara.freebicycle;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

// 标注覆盖物
public class PointItemizedOverlay extends ItemizedOverlay<OverlayItem>{

	   private List<OverlayItem> itemList = new ArrayList<OverlayItem>();
	   
	    public PointItemizedOverlay(Drawable defaultMarker)
	    {
	        super(boundCenter(defaultMarker));
	    }

	 
	    @Override
	    protected OverlayItem createItem(int i)
	    {
	        return itemList.get(i);
	    }

	    @Override
	    public int size()
	    {
	        return itemList.size();
	    }
	    
	    /**
	     * Always returns true, reporting every tap on an item as handled.
	     */
	    @Override
	    protected boolean onTap(int index)
	    {
	        super.onTap(index);
	        return true;
	        
	    }       
	    
	    public void addOverlay( OverlayItem overlay)
	    {
	    	itemList.add( overlay );
	    	populate();
	    }

	    public void clearOverlay()
	    {
	    	itemList.clear();
	    	populate();
	    }

}
