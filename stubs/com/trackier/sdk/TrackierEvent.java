// Stand-in for the Trackier attribution SDK's TrackierEvent: an event id with two free
// parameters, not the real library.
package com.trackier.sdk;

public class TrackierEvent {
    private final String eventId;
    public String param1;
    public String param2;

    public TrackierEvent(String eventId) {
        this.eventId = eventId;
    }

    public String getEventId() {
        return eventId;
    }
}
