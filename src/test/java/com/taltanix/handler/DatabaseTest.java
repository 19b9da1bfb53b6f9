/*
 * Runs Database against the Robolectric application. The tests check three things: the search
 * history is trimmed, two open Database objects can save in turn, and an existing older database
 * file still opens. Each test clears the static Database.helper before it builds a Database, so no
 * test reuses a helper left from an earlier one.
 */
package com.taltanix.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.taltanix.models.FullUser;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /** S6 reads the last four searches: saving more keeps only the four newest. */
    @Test
    public void saveSearchKeepsTheFourNewest() {
        Database.helper = null;
        Database database = new Database(RuntimeEnvironment.getApplication());
        database.openDatabase();
        // Six saves with captions 1 to 6; the last argument is the text "10" to "60".
        for (int i = 1; i <= 6; i++) {
            database.saveSearch("{\"make\":" + i + "}", "caption " + i, "" + i * 10);
        }
        // Ordered by _id, which gives insertion order; the expected captions 3 to 6 show that the
        // two oldest rows were removed.
        Cursor cursor = database.db.rawQuery("SELECT fulljsoncaption FROM previoussearch ORDER BY _id", null);
        StringBuilder captions = new StringBuilder();
        while (cursor.moveToNext()) {
            captions.append(cursor.getString(0)).append(';');
        }
        cursor.close();
        assertEquals("caption 3;caption 4;caption 5;caption 6;", captions.toString());
    }

    /** Signing in saves the user: the other screens' connections stay open, and a missing contact e-mail stays missing. */
    @Test
    public void savedUserKeepsConnectionsOpen() throws Exception {
        Database.helper = null;
        Database signIn = new Database(RuntimeEnvironment.getApplication());
        signIn.openDatabase();
        // A second Database on the same application stands for another screen's connection; saving
        // a search through it after the user is saved checks that the first save kept it usable.
        Database search = new Database(RuntimeEnvironment.getApplication());
        search.openDatabase();
        // The JSON has an email but no contact email field, which the final assertion expects to
        // stay null.
        signIn.saveUser(new FullUser(new JSONObject("{\"id\":\"7\",\"email\":\"jussi@example.fi\"}")));
        search.saveSearch("{}", "caption", "1");
        assertNull(signIn.getUser("7").contactEmail);
    }

    /** An older install whose users table has the uuid column already still opens after the upgrade. */
    @Test
    public void upgradeOpensWhenUuidColumnExists() {
        Context app = RuntimeEnvironment.getApplication();
        // The databases directory may not exist yet in a fresh test environment, so it is created
        // before the file is opened.
        app.getDatabasePath("nettidb.db").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("nettidb.db"), null);
        old.execSQL(Database.usersTableSql);
        // Marks the file with an older schema version, so the Database opened below goes through
        // its upgrade path on a table that already has the uuid column.
        old.setVersion(3);
        old.close();
        Database.helper = null;
        Database database = new Database(app);
        database.openDatabase();
        assertNotNull(database.db);
    }
}
