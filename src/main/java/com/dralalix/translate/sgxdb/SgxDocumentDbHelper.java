/*
 * Stores translated documents in one SQLite table and reads them back as beans. insert turns a
 * bean into a row. Both reads go through query, with a row limit for the home list and none for
 * the full history. Callers delete rows by id.
 */
package com.dralalix.translate.sgxdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dralalix.translate.sgxmodule.sgxsubscribe.api.javabean.SgxDocumentDbBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The history of translated documents, newest first.
 */
public class SgxDocumentDbHelper extends SQLiteOpenHelper {
    public static final String TABLE = "document";
    /**
     * Held as a string because SQLiteDatabase.query takes its LIMIT clause as text.
     */
    public static final String HOME_LIMIT = "3";

    public SgxDocumentDbHelper(Context context) {
        super(context, "sgx_document.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With all columns selected, the cursor returns them in this order, which the index reads
        // in query depend on (0 = _id … 6 = create_time).
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, file_name TEXT, file_type TEXT,"
                + " src_language TEXT, target_language TEXT, file_path TEXT, create_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, so every stored history row is lost on upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public long insert(SgxDocumentDbBean bean) {
        ContentValues values = new ContentValues();
        values.put("file_name", bean.getFileName());
        values.put("file_type", bean.getFileType());
        values.put("src_language", bean.getSrcLanguage());
        values.put("target_language", bean.getTargetLanguage());
        values.put("file_path", bean.getFilePath());
        values.put("create_time", bean.getCreateTime());
        // Returns the new row id, or -1 when the insert fails.
        return getWritableDatabase().insert(TABLE, null, values);
    }

    /** The most recent rows, for the document screen. */
    public List<SgxDocumentDbBean> homeQueryTranslation() {
        return query(HOME_LIMIT);
    }

    public List<SgxDocumentDbBean> queryAll() {
        return query(null);
    }

    public void delete(long id) {
        // An id with no matching row deletes nothing.
        getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
    }

    private List<SgxDocumentDbBean> query(String limit) {
        List<SgxDocumentDbBean> beans = new ArrayList<>();
        // AUTOINCREMENT ids only grow, so "_id DESC" lists the newest first. A null limit returns
        // every row. try-with-resources closes the cursor even if building a bean throws.
        try (Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "_id DESC", limit)) {
            while (cursor.moveToNext()) {
                beans.add(new SgxDocumentDbBean(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getLong(6)));
            }
        }
        return beans;
    }
}
