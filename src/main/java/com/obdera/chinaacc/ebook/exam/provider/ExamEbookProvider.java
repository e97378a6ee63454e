/*
 * Exposes the QZ_MEMBER_EBOOK table through a content provider, with one URI for the whole table
 * and one for a single row addressed by a trailing number. Each operation first makes sure the
 * shared database field holds an open database from DBHelper and then runs its SQL against it.
 * Item URIs turn the trailing number into an extra bound argument through appendIdArg. Insert,
 * update and bulkInsert notify the content resolver after writing.
 */
package com.obdera.chinaacc.ebook.exam.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.obdera.frame.db.DBHelper;

public class ExamEbookProvider extends ContentProvider {

    /**
     * Base URI of the table; contentUriWithSlash is the base that insert appends the new row id
     * to.
     */
    public static final Uri contentUri = Uri
            .parse("content://com.obdera.chinaacc.ebook.exam.ebook/QZ_MEMBER_EBOOK");
    public static final Uri contentUriWithSlash = Uri
            .parse("content://com.obdera.chinaacc.ebook.exam.ebook/QZ_MEMBER_EBOOK/");

    /**
     * Code 1 is the table path and code 2 is the table path plus one numeric segment ("#" matches
     * digits only). For example, .../QZ_MEMBER_EBOOK/42 matches 2 and .../QZ_MEMBER_EBOOK/abc
     * matches nothing.
     */
    private static UriMatcher uriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);
    static {
        uriMatcher.addURI("com.obdera.chinaacc.ebook.exam.ebook", "QZ_MEMBER_EBOOK", 1);
        uriMatcher.addURI("com.obdera.chinaacc.ebook.exam.ebook", "QZ_MEMBER_EBOOK/#", 2);
    }

    /**
     * Cached between calls and replaced whenever it is null or has been closed.
     */
    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        // No database is opened here. Each operation fetches it from DBHelper on first use, or
        // again once it has been closed.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        if (database == null || !database.isOpen()) {
            database = DBHelper.getInstance().getDatabase();
        }
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
        case 1:
            queryBuilder.setTables("QZ_MEMBER_EBOOK");
            break;
        case 2:
            // adding the ID to the original query
            queryBuilder.setTables("QZ_MEMBER_EBOOK");
            // For item URIs a query filters on the ebookID column, while delete and update on item
            // URIs filter on _id.
            queryBuilder.appendWhere("ebookID = ?");
            // selectionArgs may be null for an item URI; it is then treated as an empty array.
            selectionArgs = appendIdArg(uri, selectionArgs);
            break;
        default:      
        	throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
       Cursor cursor = queryBuilder.query(database, projection, selection,
                selectionArgs, null, null, sortOrder);
        return cursor;
    }

    /**
     * Copies the caller's arguments into an array one slot longer and puts path segment 1 in the
     * last slot. Segment 0 is always QZ_MEMBER_EBOOK for a matched item URI. Example:
     * .../QZ_MEMBER_EBOOK/42 with args ["a"] gives ["a", "42"], and with null args gives ["42"].
     */
    private String[] appendIdArg(Uri uri, String[] selectionArgs) {
        // deal with splicing parameters
        String id;
        if (selectionArgs == null) {
            selectionArgs = new String[0];
        }
        String[] selectionArgs2 = new String[selectionArgs.length + 1];
        System.arraycopy(selectionArgs, 0, selectionArgs2, 0, selectionArgs.length);
        id = uri.getPathSegments().get(1);
        selectionArgs2[selectionArgs.length] = id;
        return selectionArgs2;
    }

    @Override
    public String getType(Uri uri) {
        // Returns a directory type for the table URI, an item type for a row URI, and null for any
        // URI the matcher rejects.
        String path = null;
        switch (uriMatcher.match(uri)) {
        case 1:
            path = "vnd.android.cursor.dir/" + "upload";
            break;
        case 2:
            path = "vnd.android.cursor.item/" + "upload";
            break;
        default:
            break;
        }
        return path;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uriMatcher.match(uri) == 1) {
            if (database == null || !database.isOpen()) {
                database = DBHelper.getInstance().getDatabase();
            }
            // Null values insert an empty ContentValues copy rather than failing before the insert
            // call.
            ContentValues localContentValues = values != null ? new ContentValues(values)
                    : new ContentValues();
            long rowID = database.insert("QZ_MEMBER_EBOOK", null, localContentValues);
            // SQLiteDatabase.insert returns -1 on failure, so any non-positive id is reported as
            // an SQLException instead of a row URI.
            if (rowID > 0) {
                Uri insertedRowUri = ContentUris.withAppendedId(contentUriWithSlash, rowID);
                getContext().getContentResolver().notifyChange(insertedRowUri, null);
                return insertedRowUri;
            } else {
                throw new SQLException("Failed to insert row into " + uri);
            }
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (database == null || !database.isOpen()) {
            database = DBHelper.getInstance().getDatabase();
        }
        String str;
        switch (uriMatcher.match(uri)) {
        // The selection is passed through unchanged; a null selection deletes every row in the
        // table.
        case 1:
            str = selection;
            break;
        case 2:
            String[] selectionArgs2;
            // For an item URI selection and selectionArgs may be null. The id is appended as the
            // last argument to match the trailing "?".
            str = (selection != null ? selection + " and " : "") + "_id" + " = ?";
            selectionArgs2 = appendIdArg(uri, selectionArgs);
            selectionArgs = selectionArgs2;
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        int deleteCount = database.delete("QZ_MEMBER_EBOOK", str, selectionArgs);

        return deleteCount;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (database == null || !database.isOpen()) {
            database = DBHelper.getInstance().getDatabase();
        }
        int updateCount;
        switch (uriMatcher.match(uri)) {
        case 1:

            updateCount = database.update("QZ_MEMBER_EBOOK", values, selection, selectionArgs);
            break;
        case 2:
            String str;
            String[] selectionArgs2;
            str = (selection != null ? selection + " and " : "") + "_id" + " = ?";
            selectionArgs2 = appendIdArg(uri, selectionArgs);
            updateCount = database.update("QZ_MEMBER_EBOOK", values, str, selectionArgs2);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Notifies with the URI that was passed in, whether or not any row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return updateCount;
    }
    
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int count = 0;
        if (uriMatcher.match(uri) == 1) {
            if (database == null || !database.isOpen()) {
                database = DBHelper.getInstance().getDatabase();
            }
           
            // All rows are written in one transaction. endTransaction in finally commits only if
            // setTransactionSuccessful was reached, so an exception rolls back the whole batch.
            database.beginTransaction();
            try {
                // The returned count is values.length, not the number of rows actually inserted;
                // SQLiteDatabase.insert returns -1 rather than throwing on a failed row.
                count = values.length;
                for (int i = 0; i < count; i++) {
                    ContentValues localContentValues = values[i] != null ? new ContentValues(values[i])
                            : new ContentValues();
                    database.insert("QZ_MEMBER_EBOOK", null, localContentValues);
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
            // A single change notification on the table URI covers the whole batch.
            getContext().getContentResolver().notifyChange(uri, null);
            return count;
            
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
    }
}
