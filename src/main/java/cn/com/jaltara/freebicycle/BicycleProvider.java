/*
 * Stores bicycle rental stations in one SQLite table and serves them as a ContentProvider. The
 * static UriMatcher is used only by getType. query, insert, update and delete never consult the
 * URI: they always work on the whole points table, limited only by the caller's selection.
 * onCreate only builds the helper; the database file is opened on the first read or write. Inserts
 * notify observers with the new row's URI, and each query cursor watches the URI it was asked for.
 */
package cn.com.jaltara.freebicycle;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * <p>
 * 自行车租赁点的 ContentProvider, 数据存放在 SQLite 的 points 表中
 * </p>
 */
public class BicycleProvider extends ContentProvider
{
    private static final String DATABASE_NAME = "freebicycle.db";
    private static final int    DATABASE_VERSION = 1;
    private static final String TABLE = "points";

    private static final int POINTS = 1;
    private static final int POINT_ID = 2;
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * The '#' wildcard matches only a numeric last segment, such as points/7; any other path gives
     * NO_MATCH, and getType then throws.
     */
    static
    {
        uriMatcher.addURI(Bicycle.AUTHORITY, TABLE, POINTS);
        uriMatcher.addURI(Bicycle.AUTHORITY, TABLE + "/#", POINT_ID);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context context)
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // latitude and longitude are INTEGER, so the search's string arguments compare as numbers.
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + Bicycle.BPoint._ID + " INTEGER PRIMARY KEY,"
                    + Bicycle.BPoint.NAME + " TEXT,"
                    + Bicycle.BPoint.AREA + " TEXT,"
                    + Bicycle.BPoint.ADDRESS + " TEXT,"
                    + Bicycle.BPoint.LATITUDE + " INTEGER,"
                    + Bicycle.BPoint.LONGITUDE + " INTEGER,"
                    + Bicycle.BPoint.SERVICETIME + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
        }
    }

    private DatabaseHelper helper;

    @Override
    public boolean onCreate()
    {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri)
    {
        switch (uriMatcher.match(uri))
        {
        case POINTS:
            return Bicycle.BPoint.CONTENT_TYPE;
        case POINT_ID:
            return Bicycle.BPoint.CONTENT_ITEM_TYPE;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        // A null sortOrder falls back to the contract's default order, so a query with no
        // arguments still returns sorted rows.
        String orderBy = sortOrder == null ? Bicycle.BPoint.DEFAULT_SORT_ORDER : sortOrder;
        Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, orderBy);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /** 返回新行的 URI, 没有插入时返回 null */
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        // SQLiteDatabase.insert returns -1 when the row cannot be written, for example on a
        // duplicate _id, and that case gives the null result.
        long rowId = helper.getWritableDatabase().insert(TABLE, null, values);
        if (rowId < 0)
        {
            return null;
        }
        // The URI is built from CONTENT_URI and not from the incoming uri: rowId 5 gives
        // CONTENT_URI with /5 appended.
        Uri pointUri = ContentUris.withAppendedId(Bicycle.BPoint.CONTENT_URI, rowId);
        getContext().getContentResolver().notifyChange(pointUri, null);
        return pointUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        // Only selection picks the rows, so a null selection updates every row whatever the URI.
        return helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }
}
