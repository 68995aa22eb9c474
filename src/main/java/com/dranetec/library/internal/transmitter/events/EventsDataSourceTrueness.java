package com.dranetec.library.internal.transmitter.events;

import com.dranetec.library.internal.transmitter.models.DraneTecEvent;

import java.util.List;

/**
 * Local store of location events waiting for upload.
 */
public interface EventsDataSourceTrueness {

    void addEvent(DraneTecEvent event);

    /**
     * The oldest stored events, at most limit of them.
     */
    List<DraneTecEvent> getEvents(int limit);

    long getEventsCount();

    void deleteEvents(List<DraneTecEvent> events);
}
