// Stand-in for the recycle-bin library's store com.android.e.a.f (shrunk names): rows in its own
// SQLite database, files in a folder per recycle time. a() makes a recycle time, a(path, time, type)
// adds a row and gives its id, a(time) gives that time's folder, a(c) undoes a row.
package com.android.e.a;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class f {
    private static f instance;
    private final Context context;
    private final SQLiteDatabase database;

    private f(Context context) {
        this.context = context;
        context.getDatabasePath("recycle.db").getParentFile().mkdirs();
        database = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("recycle.db"), null);
        database.execSQL("CREATE TABLE IF NOT EXISTS recycle (id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT, time TEXT, type TEXT)");
    }

    public static synchronized f a(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new f(context.getApplicationContext());
        }
        return instance;
    }

    public String a() {
        return String.valueOf(System.currentTimeMillis());
    }

    public long a(String path, String time, String type) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("time", time);
        values.put("type", type);
        return database.insert("recycle", null, values);
    }

    public String a(String time) {
        File folder = new File(context.getFilesDir(), "recycle/" + time);
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    public void a(c info) {
        database.delete("recycle", "id=?", new String[]{String.valueOf(info.l)});
    }
}
