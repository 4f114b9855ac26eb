/*
 * A calendar event read from JSON with Jackson: title, start and end, all-day and absence-day
 * flags, a regardsChildren string and the calendar it belongs to. Repeated events within one JSON
 * document are referenced through @JsonIdentityInfo.
 */
package at.renvevik.model;

import at.renvevik.jackson.RefIntSequenceGenerator;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.Date;

/**
 * A calendar event. Events sort by start date, which is the order DB.updateCalendarEvents stores
 * them in.
 */
@JsonIdentityInfo(generator = RefIntSequenceGenerator.class)
public class Event implements Serializable, Comparable<Event> {

    @JsonIgnore
    private static final long serialVersionUID = 1520917433618274405L;

    /**
     * Boxed, so an event without an id holds null rather than 0.
     */
    private Long id = null;
    private String title;
    private Date startDate;
    private Date endDate;
    private boolean allDay;
    private boolean absenceDay;
    private String regardsChildren;
    /**
     * The owning Calendar, shared by reference when several events in one document name the same
     * one.
     */
    private Calendar calendar;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public void setAllDay(boolean allDay) {
        this.allDay = allDay;
    }

    public boolean isAbsenceDay() {
        return absenceDay;
    }

    public void setAbsenceDay(boolean absenceDay) {
        this.absenceDay = absenceDay;
    }

    public String getRegardsChildren() {
        return regardsChildren;
    }

    public void setRegardsChildren(String regardsChildren) {
        this.regardsChildren = regardsChildren;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    @Override
    public int compareTo(Event event) {
        // Compares start dates only, so two events starting at the same moment compare as 0
        // whatever their titles; an event starting at 08:00 sorts before one at 10:00. Both start
        // dates must be non-null, or this throws NullPointerException.
        return this.startDate.compareTo(event.startDate);
    }
}
