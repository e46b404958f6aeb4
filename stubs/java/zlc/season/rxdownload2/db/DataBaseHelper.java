// Stand-in for the project's customised RxDownload2 library (DataBaseHelper), written for this project's callers.
package zlc.season.rxdownload2.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import zlc.season.rxdownload2.entity.DownloadFlag;
import zlc.season.rxdownload2.entity.DownloadMission;
import zlc.season.rxdownload2.entity.DownloadRecord;
import zlc.season.rxdownload2.entity.DownloadStatus;

/** Download records in one SQLite table keyed by url. Safe to use from several threads. */
public class DataBaseHelper {
    private static final String TABLE = "download_record";
    private static final String[] COLUMNS = {"url", "save_name", "save_path", "title", "pic_url",
            "course_id", "course_json", "flag", "download_size", "total_size"};
    private static DataBaseHelper singleton;
    private final Context context;
    private final SQLiteOpenHelper helper;

    private DataBaseHelper(Context context) {
        this.context = context;
        helper = new SQLiteOpenHelper(context, "rxdownload.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (url TEXT PRIMARY KEY, save_name TEXT, save_path TEXT,"
                        + " title TEXT, pic_url TEXT, course_id TEXT, course_json TEXT, flag INTEGER,"
                        + " download_size INTEGER DEFAULT 0, total_size INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** One helper per application; transfers left running by an ended process are marked paused. */
    public static synchronized DataBaseHelper getSingleton(Context context) {
        Context app = context.getApplicationContext();
        if (singleton == null || singleton.context != app) {
            singleton = new DataBaseHelper(app);
            ContentValues values = new ContentValues();
            values.put("flag", DownloadFlag.PAUSED);
            singleton.helper.getWritableDatabase().update(TABLE, values, "flag IN (?,?)",
                    new String[]{String.valueOf(DownloadFlag.WAITING), String.valueOf(DownloadFlag.STARTED)});
        }
        return singleton;
    }

    public synchronized boolean recordExists(String url) {
        return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), TABLE, "url=?", new String[]{url}) > 0;
    }

    /** The record for url, or null. */
    public synchronized DownloadRecord readSingleRecord(String url) {
        try (Cursor c = helper.getReadableDatabase().query(TABLE, COLUMNS, "url=?", new String[]{url},
                null, null, null)) {
            return c.moveToFirst() ? read(c) : null;
        }
    }

    /** Every record, oldest first. */
    public synchronized List<DownloadRecord> readAllRecords() {
        List<DownloadRecord> list = new ArrayList<>();
        try (Cursor c = helper.getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null, "rowid")) {
            while (c.moveToNext()) {
                list.add(read(c));
            }
        }
        return list;
    }

    /** Stores the mission's fields with flag; an existing record keeps its sizes. */
    public synchronized void insertOrUpdate(DownloadMission m, int flag) {
        ContentValues values = new ContentValues();
        values.put("save_name", m.getSaveName());
        values.put("save_path", m.getSavePath());
        values.put("title", m.getTitle());
        values.put("pic_url", m.getPicUrl());
        values.put("course_id", m.getCourseId());
        values.put("course_json", m.getCourseJson());
        values.put("flag", flag);
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db.update(TABLE, values, "url=?", new String[]{m.getUrl()}) == 0) {
            values.put("url", m.getUrl());
            db.insert(TABLE, null, values);
        }
    }

    public synchronized void updateFlag(String url, int flag) {
        ContentValues values = new ContentValues();
        values.put("flag", flag);
        helper.getWritableDatabase().update(TABLE, values, "url=?", new String[]{url});
    }

    public synchronized void updateStatus(String url, int flag, long downloadSize, long totalSize) {
        ContentValues values = new ContentValues();
        values.put("flag", flag);
        values.put("download_size", downloadSize);
        values.put("total_size", totalSize);
        helper.getWritableDatabase().update(TABLE, values, "url=?", new String[]{url});
    }

    public synchronized void deleteRecord(String url) {
        helper.getWritableDatabase().delete(TABLE, "url=?", new String[]{url});
    }

    /** Closes the connection; the next call opens it again. */
    public synchronized void closeDataBase() {
        helper.close();
    }

    private static DownloadRecord read(Cursor c) {
        return new DownloadRecord(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                c.getString(5), c.getString(6), c.getInt(7), new DownloadStatus(c.getLong(8), c.getLong(9)));
    }
}
