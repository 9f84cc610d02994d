/*
 * Keeps blog posts as rows keyed by id, with a deleted flag so a removed post can be brought back.
 * Saving writes a whole row and updating changes an existing row only. Delete and restore only
 * flip the flag through setDeleted, and clearAll is the one call that drops rows. Every call asks
 * the helper for the writable database, which runs onCreate to build the table on first open.
 */
package storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.testbook.tbapp.models.misc.BlogPost;

/**
 * The vault's blog posts on this device, in one SQLite table.
 */
public class LocalVaultStore extends SQLiteOpenHelper {

    public LocalVaultStore(Context context) {
        super(context, "vault.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE blog_posts (id TEXT PRIMARY KEY, content TEXT, synced INTEGER, deleted INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void clearAll() {
        getWritableDatabase().delete("blog_posts", null, null);
    }

    public void saveBlogPost(BlogPost post) {
        // REPLACE drops any old row with this id and inserts a new one; values() has no deleted
        // column, so the new row's flag goes back to its default 0.
        getWritableDatabase().insertWithOnConflict("blog_posts", null, values(post), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateBlogPost(BlogPost post) {
        // When no row has this id, nothing changes and nothing is inserted; the deleted flag keeps
        // its value.
        getWritableDatabase().update("blog_posts", values(post), "id = ?", new String[]{post.id});
    }

    public void deleteBlogPost(String pid) {
        // The row stays in the table, so restoreBlogPosts can bring it back.
        setDeleted(pid, 1);
    }

    public void restoreBlogPosts(String[] pids) {
        for (String pid : pids)
            setDeleted(pid, 0);
    }

    /**
     * An id with no row updates nothing.
     */
    private void setDeleted(String pid, int deleted) {
        ContentValues values = new ContentValues();
        values.put("deleted", deleted);
        getWritableDatabase().update("blog_posts", values, "id = ?", new String[]{pid});
    }

    private static ContentValues values(BlogPost post) {
        ContentValues values = new ContentValues();
        values.put("id", post.id);
        values.put("content", post.content);
        // SQLite has no boolean column, so true is stored as 1 and false as 0.
        values.put("synced", post.synced ? 1 : 0);
        return values;
    }
}
