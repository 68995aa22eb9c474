/*
 * Keeps DraneTecEvent objects in one SQLite table behind a single shared helper. Each event
 * becomes a row with a generated id, its location as Gson JSON, its insertion time and its battery
 * level. addEvent writes the new row id back onto the event. getEvents rebuilds events oldest
 * first with those ids, so deleteEvents can remove exactly the rows that were read. The data
 * methods are synchronized on the instance, so inserts, reads and deletes from different threads
 * do not interleave.
 */
package com.dranetec.library.internal.transmitter.events;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.dranetec.library.internal.transmitter.models.DraneTecEvent;
import com.dranetec.library.models.DraneTecLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite event store: one row per event, the location kept as Gson JSON.
 */
public class EventsDatabaseHelperTrueness extends SQLiteOpenHelper implements EventsDataSourceTrueness {

    private static final String DATABASE_NAME = "trueness_events.db";
    /**
     * Raising this number makes onUpgrade run on existing installs, which drops the table and
     * every queued event.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_EVENTS = "events";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_LOCATION = "location";
    private static final String COLUMN_INSERTED_AT = "inserted_at";
    private static final String COLUMN_BATTERY = "battery";

    private static EventsDatabaseHelperTrueness sInstance;
    private final Gson gson = new Gson();

    private EventsDatabaseHelperTrueness(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The application context is kept so the singleton does not hold on to an activity or service.
     */
    public static synchronized EventsDatabaseHelperTrueness getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EventsDatabaseHelperTrueness(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT never reuses the id of a deleted row, so ordering by id follows insertion
        // order.
        db.execSQL("CREATE TABLE " + TABLE_EVENTS + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_LOCATION + " TEXT NOT NULL, " + COLUMN_INSERTED_AT + " TEXT, "
                + COLUMN_BATTERY + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards all stored events rather than migrating them.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENTS);
        onCreate(db);
    }

    @Override
    public synchronized void addEvent(DraneTecEvent event) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_LOCATION, gson.toJson(event.getLocation()));
        values.put(COLUMN_INSERTED_AT, event.getInsertedAt());
        values.put(COLUMN_BATTERY, event.battery);
        // insert returns the new row id, or -1 when the insert fails. Either value becomes the
        // event's id.
        event.setId(getWritableDatabase().insert(TABLE_EVENTS, null, values));
    }

    @Override
    public synchronized List<DraneTecEvent> getEvents(int limit) {
        List<DraneTecEvent> events = new ArrayList<>();
        // Results come back oldest first, and the limit is applied in SQL. With 120 rows and a
        // limit of 50, the 50 lowest ids are returned; a limit of 0 gives an empty list.
        Cursor cursor = getReadableDatabase().query(TABLE_EVENTS, null, null, null, null, null,
                COLUMN_ID + " ASC", String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                DraneTecEvent event = new DraneTecEvent(
                        gson.fromJson(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_LOCATION)), DraneTecLocation.class),
                        cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_INSERTED_AT)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_BATTERY)));
                // The row id is set so that a later deleteEvents call can find this row.
                event.setId(cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_ID)));
                events.add(event);
            }
        } finally {
            // Closing in finally releases the cursor even when reading a row or parsing its JSON
            // throws.
            cursor.close();
        }
        return events;
    }

    @Override
    public synchronized long getEventsCount() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_EVENTS);
    }

    @Override
    public synchronized void deleteEvents(List<DraneTecEvent> events) {
        SQLiteDatabase db = getWritableDatabase();
        // All deletes share one transaction: either every listed row is removed, or, if a delete
        // throws, none is.
        db.beginTransaction();
        try {
            for (DraneTecEvent event : events) {
                // Only the event's id is used. An id that is not in the table, such as -1 from a
                // failed insert, deletes nothing.
                db.delete(TABLE_EVENTS, COLUMN_ID + " = ?", new String[]{String.valueOf(event.getId())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
