/*
 * Exposes one SQLite table of received push messages through a ContentProvider at
 * URI_JPUSH_HISTORY. Every operation acts only when the URI equals that base URI exactly and
 * otherwise returns 0 or null, so a row URI such as the one insert returns is not accepted by
 * query, update or delete. insert fills in a timestamp and this app's package name when they are
 * absent and notifies observers, while query defaults to rows of the current package.
 * DatabaseHelper creates the table on first open, using the version held in mVersion.
 */
package com.obdera.chinaacc.ebook.jpush;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

public class JPushHistoryContentProvider extends ContentProvider {
    private static final String sJpushHistoryTable = "jpush_history";
    /**
     * Set in onCreate, which Android runs before any other provider method; every query, insert,
     * update and delete goes through it.
     */
    private DatabaseHelper mOpenHelper;
    /**
     * Database version handed to DatabaseHelper; setVersion only has an effect if called before
     * onCreate builds the helper.
     */
    private int mVersion;

    public JPushHistoryContentProvider() {
        mVersion = 1;
    }

    /**
     * Column names used both by callers in projections and selections and by the CREATE TABLE
     * statement below, so the two must stay identical.
     */
    public static final String _ID = "_id";
    public static final String PACKAGE = "package";
    public static final String DATE = "date";

    /**
     * Intent中的动作字符串。
     */
    public static final String ACTION = "action";

    /**
     * Intent中的数据字符串。
     */
    public static final String DATA = "data";

    /**
     * 命令生成的消息标题。
     */
    public static final String TITLE = "title";

    /**
     * 命令生成的消息内容。
     */
    public static final String MESSAGE = "message";

    public static final Uri URI_JPUSH_HISTORY = Uri.parse(
            "content://com.obdera.chinaacc.ebook.jpush.history");

    /**
     * The caller's selection is used as given, with no package filter, so a null selection removes
     * every row; no change notification is sent, so callers must refresh themselves.
     */
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int ret;
        if (URI_JPUSH_HISTORY.equals(uri)) {
            ret = mOpenHelper.getWritableDatabase().delete(sJpushHistoryTable, selection, selectionArgs);
        } else {
            ret = 0;
        }
        return ret;
    }

    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/jpush";
    }

    public Uri insert(Uri uri, ContentValues contentvalues) {
        Uri result = null;
        if (URI_JPUSH_HISTORY.equals(uri)) {
            // These defaults give every stored row a time in epoch milliseconds and the package
            // value that query filters on by default; the caller's ContentValues object is
            // modified.
            if (!contentvalues.containsKey(DATE))
                contentvalues.put(DATE, System.currentTimeMillis());
            if (!contentvalues.containsKey(PACKAGE))
                contentvalues.put(PACKAGE, getContext().getPackageName());
            SQLiteDatabase sqlitedatabase = mOpenHelper.getWritableDatabase();
            // SQLiteDatabase.insert returns the new rowid or -1; a positive id becomes the base
            // URI plus "/id", and -1 makes this method throw instead of returning.
            long id = sqlitedatabase.insert(sJpushHistoryTable, "query", contentvalues);
            if (id > 0L)
                result = Uri.withAppendedPath(URI_JPUSH_HISTORY, String.valueOf(id));
            if (id < 0L)
                throw new IllegalArgumentException("Unknown Uri");
            Context context = getContext();
            ContentResolver contentresolver = context.getContentResolver();
            // Observers registered on the base URI with notifyForDescendants set to true, as
            // MsgActivity does, are told about this row URI.
            contentresolver.notifyChange(result, null);
        }
        return result;
    }

    public boolean onCreate() {
        mOpenHelper = new DatabaseHelper(getContext(), mVersion);
        return true;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        Cursor cursor = null;
        if (URI_JPUSH_HISTORY.equals(uri)) {
            SQLiteDatabase sqlitedatabase = mOpenHelper.getReadableDatabase();
            // With no selection, only rows whose package equals this app's package are returned; a
            // caller-supplied selection replaces that filter completely.
            if (selection == null) {
                selection = (new StringBuilder(String.valueOf(PACKAGE))).append("=?").toString();
                selectionArgs = (new String[]{
                        getContext().getPackageName()
                });
            }
            cursor = sqlitedatabase.query(sJpushHistoryTable, projection, selection, selectionArgs, null, null, sortOrder);
        }

        return cursor;
    }

    /**
     * Unlike insert, update applies no package filter and sends no change notification.
     */
    public int update(Uri uri, ContentValues contentvalues, String selection, String[] selectionArgs) {
        int i = 0;
        if (URI_JPUSH_HISTORY.equals(uri)) {
            SQLiteDatabase sqlitedatabase = mOpenHelper.getWritableDatabase();
            i = sqlitedatabase.update(sJpushHistoryTable, contentvalues, selection, selectionArgs);
        }

        return i;
    }

    public void setVersion(int version) {
        mVersion = version;
    }

    /**
     * Opens jpush.db; _id is declared INTEGER PRIMARY KEY, so it is the SQLite rowid that insert
     * returns and appends to the URI.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        private static final String sDatabaseName = "jpush.db";

        public DatabaseHelper(Context context, int version) {
            super(context, sDatabaseName, null, version);
        }

        public void onCreate(SQLiteDatabase db) {
            StringBuilder stringBuilder = new StringBuilder();
            // 表名
            stringBuilder.append("CREATE TABLE jpush_history");
            stringBuilder.append(" (");
            stringBuilder.append("_id INTEGER PRIMARY KEY");
            stringBuilder.append(",package TEXT");
            stringBuilder.append(",action TEXT");
            stringBuilder.append(",data TEXT");
            stringBuilder.append(",title TEXT");
            stringBuilder.append(",message TEXT");
            stringBuilder.append(",date LONG");
            stringBuilder.append(")");
            db.execSQL(stringBuilder.toString());
        }

        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("DROP TABLE IF EXISTS jpush_history");
            Log.d("JPush_DB", stringBuilder.toString());
        }
    }
}
