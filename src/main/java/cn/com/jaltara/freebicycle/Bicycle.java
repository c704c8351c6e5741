/*
 * Declares the content-provider contract for bicycle points: the authority string, the collection
 * URI built from it, the list and single-item MIME types, and the column names, along with a
 * default sort order.
 */
package cn.com.jaltara.freebicycle;

import android.net.Uri;
import android.provider.BaseColumns;

public class Bicycle {
	public static final String AUTHORITY = "cn.com.jaltara.android.freebicycle";
	
	/**
	 * Inheriting BaseColumns adds the standard _ID and _COUNT column names.
	 */
	public static final class BPoint implements BaseColumns{
		private BPoint(){
		}
		
		public static final Uri CONTENT_URI = Uri.parse("content://"+AUTHORITY+"/points");
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.google.point";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.google.point";
		
		/**
		 * Sorts on the NAME column, descending.
		 */
		public static final String DEFAULT_SORT_ORDER = "name DESC";
		public static final String NAME = "name";
		public static final String AREA = "area";
		public static final String ADDRESS = "address";
		public static final String LATITUDE = "latitude";
		public static final String LONGITUDE = "longitude";
		public static final String SERVICETIME = "serviceTime";
	}

}
