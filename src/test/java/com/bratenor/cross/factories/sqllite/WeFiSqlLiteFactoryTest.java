package com.bratenor.cross.factories.sqllite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bratenor.lang.WfStringAdapter;
import com.bratenor.sqlite.WfSqliteCursorItf;
import com.bratenor.sqlite.WfSqliteDbItf;
import com.bratenor.sqlite.WfSqliteFactoryItf;
import com.bratenor.sqlite.WfSqliteGlobals;
import com.bratenor.sqlite.WfSqliteValue;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeFiSqlLiteFactoryTest {

    @Rule
    public TemporaryFolder mDir = new TemporaryFolder();

    /**
     * A database file is created, filled, then opened read-only, queried through the cursor and
     * closed, the way the find-Wi-Fi files are.
     */
    @Test
    public void sqliteFileIsOpenedQueriedAndClosed() throws Exception {
        WfSqliteGlobals.SetFactory(new WeFiSqlLiteFactory());
        WfSqliteFactoryItf factory = WfSqliteGlobals.GetFactory();
        String path = new File(mDir.getRoot(), "places.db").getPath();

        WfSqliteDbItf db = factory.OpenOrCreateWriteable(path);
        db.ExecSql("CREATE TABLE place (name TEXT, lat REAL, pid INTEGER, ts INTEGER);");
        db.BeginTransaction();
        for (int i = 0; i < 3; ++i) {
            HashMap<WfStringAdapter, WfSqliteValue> values = new HashMap<WfStringAdapter, WfSqliteValue>();
            values.put(WfStringAdapter.Create("name"), WfSqliteValue.CreateText("cafe " + i));
            values.put(WfStringAdapter.Create("lat"), WfSqliteValue.CreateReal(32.5 + i));
            values.put(WfStringAdapter.Create("pid"), WfSqliteValue.CreateInteger(i));
            values.put(WfStringAdapter.Create("ts"), WfSqliteValue.CreateInteger(5000000000L + i));
            assertTrue(db.Insert("place", values) > 0);
        }
        db.SetTransactionSuccessful();
        db.EndTransaction();
        db.Close();
        assertFalse(db.IsOpen());

        db = factory.OpenReadOnly(path);
        assertTrue(db.IsReadOnly());
        ArrayList<WfStringAdapter> columns = new ArrayList<WfStringAdapter>();
        columns.add(WfStringAdapter.Create("name"));
        columns.add(WfStringAdapter.Create("lat"));
        columns.add(WfStringAdapter.Create("ts"));
        WfSqliteCursorItf cursor = db.Query("place", columns, "pid >= 1", "pid DESC", "5");
        assertEquals(2, cursor.GetCount());
        assertTrue(cursor.MoveToNext());
        assertEquals("cafe 2", cursor.GetString(0));
        assertEquals(34.5, cursor.GetFloat64(1), 0.0);
        assertEquals(5000000002L, cursor.GetInt64(2));
        assertTrue(cursor.MoveToNext());
        assertEquals("cafe 1", cursor.GetString(0));
        assertFalse(cursor.MoveToNext());
        cursor.Close();
        db.Close();
        assertFalse(db.IsOpen());
    }
}
