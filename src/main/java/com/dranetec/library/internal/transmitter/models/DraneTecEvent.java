package com.dranetec.library.internal.transmitter.models;

import com.dranetec.library.models.DraneTecLocation;

import java.io.Serializable;

/**
 * One stored location event waiting for upload. The id is the row id in the event store, set when
 * the event is read back, and is what deleteEvents removes by.
 */
public class DraneTecEvent implements Serializable {

    private long id;
    private DraneTecLocation location;
    private String insertedAt;
    public int battery;

    public DraneTecEvent(DraneTecLocation location, String insertedAt, int battery) {
        this.location = location;
        this.insertedAt = insertedAt;
        this.battery = battery;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public DraneTecLocation getLocation() {
        return location;
    }

    public String getInsertedAt() {
        return insertedAt;
    }
}
