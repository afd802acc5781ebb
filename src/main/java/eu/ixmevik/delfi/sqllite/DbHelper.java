package eu.ixmevik.delfi.sqllite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Don't forget to increment DB VERSION if you modify table structure.
 */

public class DbHelper extends SQLiteOpenHelper {


    /**
     * Holds read-article, bookmark and dismissed-push tables keyed by article ID.
     */
    private static final String DATABASE_NAME = "PushHistory.db";
    private static final int DATABASE_VERSION = 7;
    private Context mContext;
    private static DbHelper instance;

    /**
     * The unsynchronised null check assumes callers reach this from one thread; the first caller's
     * context is kept for the life of the process.
     */
    public static DbHelper getInstance(Context ctx) {
        // to avoid multiple reads/writes to DB.
        if (instance == null) {
            instance = new DbHelper(ctx);
        }
        return instance;
    }

    /**
     * Private constructor to avoid object creation from outside classes.
     */
    private DbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // The article_id column is a unique key; conflicting inserts replace the old row
        final String CREATE_ARTICLES_TABLE = "CREATE TABLE articles (_id INTEGER PRIMARY KEY,article_id INTEGER NOT NULL,is_read INTEGER DEFAULT 1,UNIQUE(article_id) ON CONFLICT REPLACE  )";

        db.execSQL(CREATE_ARTICLES_TABLE);

        // Re-bookmarking an article replaces its row, which refreshes the timestamp and moves it
        // to the top of getBookmarks.
        final String CREATE_BOOKMARKS_TABLE = "CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY,article_id INTEGER NOT NULL,timestamp INTEGER,UNIQUE(article_id) ON CONFLICT REPLACE  )";

        db.execSQL(CREATE_BOOKMARKS_TABLE);

        db.execSQL("CREATE INDEX bookmarks_url_idx ON bookmarks(article_id)");


        final String CREATE_PUSH_TABLE = "CREATE TABLE push_notification (_id INTEGER PRIMARY KEY,article_id INTEGER NOT NULL,timestamp INTEGER,UNIQUE(article_id) ON CONFLICT REPLACE  )";

        db.execSQL(CREATE_PUSH_TABLE);
        db.execSQL("CREATE INDEX deleted_pushes_url_idx ON push_notification(article_id)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS articles");
        db.execSQL("DROP TABLE IF EXISTS push_notification");


        db.execSQL("DROP TABLE IF EXISTS bookmarks");
        db.execSQL("DROP INDEX IF EXISTS bookmarks_url_idx");

        db.execSQL("DROP TABLE IF EXISTS push_notification");
        db.execSQL("DROP INDEX IF EXISTS deleted_pushes_url_idx");
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade also wipes and recreates the tables instead of failing.
        onUpgrade(db, oldVersion, newVersion);
    }

    public long addBookmark(Context context, Long articleId) {
        ContentValues values = new ContentValues();
        values.put("article_id", articleId);
        values.put("timestamp", System.currentTimeMillis());
        return getInstance(context).getWritableDatabase().insert("bookmarks", null, values);
    }

    public long addDeletedPush(Long articleId) {
        ContentValues values = new ContentValues();
        values.put("article_id", articleId);
        values.put("timestamp", System.currentTimeMillis());
        return getWritableDatabase().insert("push_notification", null, values);
    }

    public Cursor getBookmarks() {
        // The newest bookmark comes first; the caller must close the returned cursor.
        return getInstance(mContext).getReadableDatabase().query(
                "bookmarks",
                new String[]{
                        "_id",
                        "article_id"
                },
                null,
                null,
                null,
                null,
                "timestamp DESC");
    }

    /**
     * Returns IDs comma-joined with no trailing comma, e.g. "12,7,3", or "" when there are no
     * bookmarks.
     */
    public String getAllBookmarks() {
        Cursor cursor = getBookmarks();

        String id;
        String idList = "";
        int i = 0;
        while (cursor.moveToNext()) {
            if (i == 0) {
                id = cursor.getString(cursor.getColumnIndex("article_id"));
                idList += id;
            } else {
                id = cursor.getString(cursor.getColumnIndex("article_id"));
                idList += "," + id;
            }
            ++i;
        }
        cursor.close();
        return idList;
    }


    public boolean isBookmarked(Long articleId) {
        Cursor cursor = getInstance(mContext).getReadableDatabase().query(
                "bookmarks",
                new String[]{
                        "article_id"
                },
                "article_id =?",
                new String[]{articleId + ""},
                null,
                null,
                null,
                "1");

        // The query has LIMIT 1, so the count is either 0 or 1.
        boolean result = cursor.getCount() > 0;
        cursor.close();
        return result;
    }

    public boolean isBookmarksEmpty() {

        Cursor cursor = getInstance(mContext).getReadableDatabase().query(
                "bookmarks",
                null,
                null,
                null,
                null,
                null,
                null,
                "1"
        );

        boolean result = cursor.getCount() > 0;
        cursor.close();
        // The query returns at most one row, so the table is empty exactly when no row comes back.
        return !result;
    }

    public boolean isDeletedPush(Long articleId) {
        Cursor cursor = getInstance(mContext).getReadableDatabase().query(
                "push_notification",
                new String[]{
                        "article_id"
                },
                "article_id =?",
                new String[]{articleId + ""},
                null,
                null,
                null,
                "1");

        boolean result = cursor.getCount() > 0;
        cursor.close();
        return result;
    }

    public boolean deleteBookmark(Long articleId) {
        int deleteCount = getInstance(mContext).getReadableDatabase().delete(
                "bookmarks",
                "article_id = '" + articleId + "'",
                null);
        // False when no bookmark matched the ID.
        return (deleteCount != 0);

    }

    public boolean deleteAllBookmarks() {
        int deleteCount = getInstance(mContext).getReadableDatabase().delete(
                "bookmarks", null, null);
        return (deleteCount != 0);
    }

    public long setIsRead(Long articleId) {
        ContentValues values = new ContentValues();
        values.put("article_id", articleId);
        values.put("is_read", 1);
        // is_read is always written as 1, so an article's presence in the table already marks it
        // as read.
        return getInstance(mContext).getWritableDatabase().insert("articles", null, values);
    }

    public boolean isRead(Long articleId) {

        Cursor cursor = getInstance(mContext).getReadableDatabase().query(
                "articles",
                new String[]{
                        "article_id"
                },
                "article_id =?",
                new String[]{articleId + ""},
                null,
                null,
                null,
                "1");

        boolean result = cursor.getCount() > 0;
        cursor.close();
        return result;

    }
}
