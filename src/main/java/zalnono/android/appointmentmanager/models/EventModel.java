/*
 * Mutable holder with one field per kept event value, filled through setters after an Event is
 * fetched. Each setter stores its argument and each getter returns it unchanged. The two text-free
 * fields, invites and reminders, hold the caller's objects by reference, so they can still change
 * after being set, while the string fields cannot.
 */
package zalnono.android.appointmentmanager.models;

import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.EventAttendee;

import java.util.List;

/**
 * Copy of the Google Calendar event fields the slot screens show. Dates are kept as the text the
 * fetch produced (String.valueOf of the API values, so a missing value reads "null"); colorId holds
 * a "#RRGGBB" colour, not the API's colour id.
 */
public class EventModel {
    /**
     * The API's resource-type string, stored as given.
     */
    private String kind;
    /**
     * The event's id as text; together with calid it picks out one event in one calendar.
     */
    private String eventid;
    private String calid;
    private String summary;
    private String status;
    private String location;
    private String htmlLink;
    /**
     * A single string, so at most one of the creator's values is kept.
     */
    private String creator;
    private String createdDate;
    private String updated;
    /**
     * Text form only, so code that orders events must parse these first, as string order need not
     * match time order.
     */
    private String startDate;
    private String endDate;
    private String colorId;
    /**
     * Null when the event has no attendees.
     */
    private List<EventAttendee> invites;
    /**
     * Kept as the Calendar API's own type, so reading it needs those model classes.
     */
    private Event.Reminders reminders;

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getEventid() {
        return eventid;
    }

    public void setEventid(String eventid) {
        this.eventid = eventid;
    }

    public String getCalid() {
        return calid;
    }

    public void setCalid(String calid) {
        this.calid = calid;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getHtmlLink() {
        return htmlLink;
    }

    public void setHtmlLink(String htmlLink) {
        this.htmlLink = htmlLink;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getColorId() {
        return colorId;
    }

    /**
     * No format check, so any string is kept as given.
     */
    public void setColorId(String colorId) {
        this.colorId = colorId;
    }

    public List<EventAttendee> getInvites() {
        return invites;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through getInvites.
     */
    public void setInvites(List<EventAttendee> invites) {
        this.invites = invites;
    }

    public Event.Reminders getReminders() {
        return reminders;
    }

    public void setReminders(Event.Reminders reminders) {
        this.reminders = reminders;
    }
}
