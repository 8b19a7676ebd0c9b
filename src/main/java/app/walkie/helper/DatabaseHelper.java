/*
 * Opens the app's SQLite database at schema version 3, and on both first creation and any version
 * upgrade hands the database to VoiceMessageManager to create its table.
 */
package app.walkie.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.voice.VoiceMessageManager;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // Raising this version number makes existing installs run onUpgrade on next open.
        super(context, "walkietalkie_android", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        VoiceMessageManager.getInstance().createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades reuse the creation step rather than migrating data.
        VoiceMessageManager.getInstance().createTable(db);
    }
}
