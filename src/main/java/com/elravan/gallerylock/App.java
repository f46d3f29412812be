/*
 * Holds process-wide state behind static access: the running Application, the registered
 * activities that exit() finishes together, and one database connection that is opened lazily. The
 * database accessors are static synchronized, so callers on any thread share one helper and one
 * connection. getDatabase opens the connection again after release() has closed it, and onCreate
 * clears both database fields when the process starts.
 */
package com.elravan.gallerylock;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elravan.gallerylock.database.DatabaseHelper;

import java.util.ArrayList;

/**
 * The application: keeps the open screens, so ExitActivity can close them all, and the one
 * database connection, which release closes and getDatabase opens again.
 */
public class App extends Application {
    private static App instance;
    private static DatabaseHelper databaseHelper;
    private static SQLiteDatabase database;
    /**
     * Registered screens; register skips duplicates, so exit finishes each one once.
     */
    private final ArrayList<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        databaseHelper = null;
        database = null;
    }

    public static App getInstance() {
        return instance;
    }

    public void register(Activity activity) {
        if (!activities.contains(activity)) activities.add(activity);
    }

    public void unregister(Activity activity) {
        activities.remove(activity);
    }

    public void exit() {
        // Loops over a copy, so register or unregister calls made while screens finish cannot
        // change the list under the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    public static synchronized DatabaseHelper getDatabaseHelper(Context context) {
        // The application context is kept, so the helper holds on to no single screen.
        if (databaseHelper == null) databaseHelper = new DatabaseHelper(context.getApplicationContext());
        return databaseHelper;
    }

    public static synchronized SQLiteDatabase getDatabase(Context context) {
        // Opens a new connection when there is none yet or the last one was closed, for example by
        // release().
        if (database == null || !database.isOpen()) database = getDatabaseHelper(context).getWritableDatabase();
        return database;
    }

    public static synchronized void release() {
        if (database != null) database.close();
        database = null;
    }
}
