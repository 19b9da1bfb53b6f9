package com.taltanix.handler;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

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
        for (int i = 1; i <= 6; i++) {
            database.saveSearch("{\"make\":" + i + "}", "caption " + i, "" + i * 10);
        }
        Cursor cursor = database.db.rawQuery("SELECT fulljsoncaption FROM previoussearch ORDER BY _id", null);
        StringBuilder captions = new StringBuilder();
        while (cursor.moveToNext()) {
            captions.append(cursor.getString(0)).append(';');
        }
        cursor.close();
        assertEquals("caption 3;caption 4;caption 5;caption 6;", captions.toString());
    }
}
