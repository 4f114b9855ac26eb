/*
 * Holds one parent-teacher day as read from JSON, with the day and the times kept as plain strings
 * rather than parsed dates, together with the list of teachers taking part. Null fields are left
 * out when it is written back, and unknown properties are skipped when it is read.
 */
package at.renvevik.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A parent-teacher day: the day ("yyyy-MM-dd"), the time span ("HH:mm:ss"), its publish status
 * and the teachers taking part.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class PTD {

    @JsonProperty("id")
    private Long id;
    @JsonProperty("day")
    private String day;
    /**
     * Kept as text such as "08:00:00", so any comparison or arithmetic on from and to needs
     * parsing first.
     */
    @JsonProperty("from")
    private String from;
    @JsonProperty("to")
    private String to;
    @JsonProperty("publishStatus")
    private String publishStatus;
    // Fully qualified because List in this package names the model class, not java.util.List.
    @JsonProperty("ptdTeachers")
    private java.util.List<PTDTeacher> ptdTeachers = null;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getPublishStatus() {
        return publishStatus;
    }

    public void setPublishStatus(String publishStatus) {
        this.publishStatus = publishStatus;
    }

    /**
     * Returns null, not an empty list, when the JSON had no ptdTeachers, because the field starts
     * as null.
     */
    public java.util.List<PTDTeacher> getPtdTeachers() {
        return ptdTeachers;
    }

    public void setPtdTeachers(java.util.List<PTDTeacher> ptdTeachers) {
        this.ptdTeachers = ptdTeachers;
    }
}
