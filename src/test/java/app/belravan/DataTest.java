/*
 * Tests the database layer through DBHelper: upgrades from hand-built version 1, 2 and 3 files,
 * profile selection, deleting a profile together with its notes, and note queries by date. Each
 * upgrade test writes an old schema straight into the database file and closes it. The first call
 * through DBHelper then brings the file to the current version, and AppTestBase closes the
 * singleton afterwards.
 */
package app.belravan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import app.belravan.db.DBHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;

public class DataTest extends AppTestBase {

    /**
     * Makes the database folder, opens biory.db in it, runs the given statements and stamps the
     * given version, so the helper treats the file as that old schema.
     */
    private static SQLiteDatabase oldDatabase(int version, String... statements) {
        Context app = RuntimeEnvironment.getApplication();
        app.getDatabasePath("biory.db").getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("biory.db"), null);
        for (String sql : statements) {
            db.execSQL(sql);
        }
        db.setVersion(version);
        return db;
    }

    /**
     * Reads the stored text with plain SQL, so the assertions see the exact string the upgrade
     * wrote. The result of moveToFirst is not checked, so the name must exist.
     */
    private static String birthDateOf(String name) {
        Cursor cursor = DBHelper.getInstance().getDatabase().rawQuery(
                "select birth_date from profiles where name = ?", new String[]{name});
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    @Test
    public void version1DatabaseIsUpgradedWithItsProfilesAndPreference() {
        Calendar birth = Calendar.getInstance();
        // Version 1 stored the birth date as epoch milliseconds. The upgrade must turn 8:00 on
        // that day into the same date at noon, stored as text.
        birth.set(1990, Calendar.MAY, 17, 8, 0, 0);
        SQLiteDatabase db = oldDatabase(1,
                "create table birth_dates_tbl(id integer primary key autoincrement, name text not null, birth_date text not null)");
        db.execSQL("insert into birth_dates_tbl(name, birth_date) values (?, ?)", new Object[]{"Anna", birth.getTimeInMillis()});
        db.close();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("BelraVan", Context.MODE_PRIVATE);
        // A long birth_date in the BelraVan preferences is part of the version 1 state. After the
        // upgrade, the same key must hold a plain date string such as 1990-05-17.
        prefs.edit().putLong("birth_date", birth.getTimeInMillis()).commit();

        assertEquals(1, profiles().getCount());
        assertEquals("1990-05-17 12:00:00.000", birthDateOf("Anna"));
        assertEquals("1990-05-17", prefs.getString("birth_date", null));
        assertEquals(4, DBHelper.getInstance().getDatabase().getVersion());
    }

    @Test
    public void version2DatabaseIsUpgradedWithItsIds() throws Exception {
        // Version 2 already stored dates as text without a time part, and the explicit id 7 checks
        // that rows keep their ids across the upgrade.
        SQLiteDatabase db = oldDatabase(2,
                "create table birth_dates_tbl(id integer primary key autoincrement, name text not null, birth_date text not null)",
                "insert into birth_dates_tbl(id, name, birth_date) values (7, 'Boris', '1985-01-02')");
        db.close();

        Cursor cursor = profiles().getById(7);
        assertTrue(cursor.moveToFirst());
        assertEquals("Boris", cursor.getString(cursor.getColumnIndex("name")));
        cursor.close();
        assertEquals("1985-01-02 12:00:00.000", birthDateOf("Boris"));
        // The create_date defaults of the upgraded tables give timestamps, as on a fresh install.
        long anna = profiles().add("Anna", "1990-05-17");
        notes().add(anna, "Dentist", new Date(), 0);
        for (String name : new String[]{"Boris", "Anna"}) {
            String created = DatabaseUtils.stringForQuery(DBHelper.getInstance().getDatabase(),
                    "select create_date from profiles where name = ?", new String[]{name});
            assertTrue(created, created.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
        }
        // The count finds the note only if the upgraded create_date default holds today's date in
        // a form the day query matches.
        assertEquals(1, notes().getCountByCreateDay(new Date()));
    }

    @Test
    public void version3DatabaseKeepsProfilesSelectionAndNotes() {
        // A version 3 file with both tables and one note that belongs to the second profile, which
        // is the selected one through sel = 1.
        SQLiteDatabase db = oldDatabase(3,
                "create table profiles(id integer primary key autoincrement, name text not null, birth_date text not null, "
                        + "create_date text not null default '', sel integer not null default 0, "
                        + "count_view integer not null default 0, active integer not null default 1)",
                "create table notes(id integer primary key autoincrement, profile_id integer not null, text text not null, "
                        + "active integer not null default 1, priority integer not null default 0, "
                        + "create_date text not null default '', active_date text not null, days real not null default 0)",
                "insert into profiles(id, name, birth_date, sel, count_view) values (1, 'Anna', '1990-05-17', 0, 3)",
                "insert into profiles(id, name, birth_date, sel, count_view) values (2, 'Boris', '1985-01-02', 1, 5)",
                "insert into notes(id, profile_id, text, active_date, days) values (4, 2, 'Dentist', '2026-03-04 09:15:00.0', 1.5)");
        db.close();

        assertEquals(2, profiles().getSelectId());
        assertEquals("1990-05-17 12:00:00.000", birthDateOf("Anna"));
        Cursor note = notes().getById(4);
        assertTrue(note.moveToFirst());
        assertEquals("Dentist", note.getString(note.getColumnIndex("text")));
        assertEquals(2, note.getLong(note.getColumnIndex("profile_id")));
        note.close();
        assertEquals(1, notes().getCountByProfile(2));
    }

    @Test
    public void profileSelectionAndDeleteRules() throws Exception {
        // New profiles start unselected, so getSelectId reports -1 until setSelect is called.
        long anna = profiles().add("Anna", "1990-05-17");
        long boris = profiles().add("Boris", "1985-01-02");
        assertEquals(-1, profiles().getSelectId());
        // Selecting a second profile must clear the first, which leaves exactly one selected row.
        profiles().setSelect(anna);
        profiles().setSelect(boris);
        Cursor selected = profiles().getSelect();
        assertEquals(1, selected.getCount());
        selected.close();
        assertEquals(boris, profiles().getSelectId());

        // getAll must list first the profile whose view count was raised.
        profiles().incCountView(anna);
        Cursor all = profiles().getAll();
        all.moveToFirst();
        assertEquals(anna, all.getLong(all.getColumnIndex("_id")));
        all.close();

        notes().add(anna, "One", new Date(), 0);
        notes().add(anna, "Two", new Date(), 0);
        long kept = notes().add(boris, "Three", new Date(), 0);
        // Deleting a profile removes its own notes but not another profile's. A second delete of
        // the same id returns false because no row is left.
        assertTrue(profiles().delete(anna));
        assertEquals(0, notes().getCountByProfile(anna));
        assertEquals(1, notes().getCountByProfile(boris));
        assertTrue(notes().getById(kept).moveToFirst());
        assertTrue(!profiles().delete(anna));
    }

    @Test
    public void noteDayAndPeriodQueries() throws Exception {
        long anna = profiles().add("Anna", "1990-05-17");
        // The two notes fall one minute before and one minute after midnight, so the day queries
        // must split on the local calendar day rather than on a 24-hour window.
        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.MARCH, 4, 23, 59, 0);
        Date lateEvening = day.getTime();
        notes().add(anna, "Late", lateEvening, 0);
        day.set(2026, Calendar.MARCH, 5, 0, 1, 0);
        notes().add(anna, "Early", day.getTime(), 0);

        assertEquals(1, notes().getCountByDay(lateEvening));
        assertEquals(1, notes().getCountByDay(day.getTime()));
        // Counting from the late-evening day finds both days, and counting from the next day finds
        // only that day, so the start day is included.
        Cursor days = notes().getUniqueDaysFromDay(lateEvening);
        assertEquals(2, days.getCount());
        days.close();
        days = notes().getUniqueDaysFromDay(day.getTime());
        assertEquals(1, days.getCount());
        days.close();

        // The period leaves out its start and takes in its end.
        Cursor period = notes().getPeriodNotResult(lateEvening, day.getTime());
        assertEquals(1, period.getCount());
        period.moveToFirst();
        assertEquals("Early", period.getString(period.getColumnIndex("text")));
        period.close();
        // getPeriod gets a start one second before the late note, so both notes fall inside
        // however its start bound is treated.
        period = notes().getPeriod(new Date(lateEvening.getTime() - 1000), day.getTime());
        assertEquals(2, period.getCount());
        period.close();
    }
}
