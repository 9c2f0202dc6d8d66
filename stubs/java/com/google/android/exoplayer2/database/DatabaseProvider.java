// Stand-in for ExoPlayer 2 (not served here): own code written from the callers.
package com.google.android.exoplayer2.database;

import android.database.sqlite.SQLiteDatabase;

/** Gives the SQLite database the download index keeps its rows in. */
public interface DatabaseProvider {
    SQLiteDatabase getWritableDatabase();

    SQLiteDatabase getReadableDatabase();
}
