/*
 * Maps one teacher's entry in a JSON document: room, break count, slot duration, time slots,
 * students and additional items. Null fields are left out when writing, and the listed properties
 * come first in the given order. JSON keys with no matching property are not dropped. The
 * any-setter stores them in additionalProperties and the any-getter writes them back at the same
 * level, so a read followed by a write keeps them.
 */
package at.renvevik.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "id",
    "teacher",
    "room",
    "breaksNumber",
    "timeSlotDuration",
    "timeSlots",
    "students",
    "additional"
})
public class PTDTeacher {

    @JsonProperty("id")
    private Integer id;
    @JsonProperty("teacher")
    private Teacher teacher;
    @JsonProperty("room")
    private Object room;
    @JsonProperty("breaksNumber")
    private Integer breaksNumber;
    @JsonProperty("timeSlotDuration")
    private Integer timeSlotDuration;
    @JsonProperty("timeSlots")
    private java.util.List<Timeslot> timeSlots = null;
    @JsonProperty("students")
    private java.util.List<PTDStudent> students = null;
    @JsonProperty("additional")
    private java.util.List<Additional> additional = null;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("id")
    public Integer getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(Integer id) {
        this.id = id;
    }

    @JsonProperty("teacher")
    public Teacher getTeacher() {
        return teacher;
    }

    @JsonProperty("teacher")
    public void setTeacher(Teacher teacher) {
        this.teacher = teacher;
    }

    @JsonProperty("room")
    public Object getRoom() {
        return room;
    }

    @JsonProperty("room")
    public void setRoom(Object room) {
        this.room = room;
    }

    @JsonProperty("breaksNumber")
    public Integer getBreaksNumber() {
        return breaksNumber;
    }

    @JsonProperty("breaksNumber")
    public void setBreaksNumber(Integer breaksNumber) {
        this.breaksNumber = breaksNumber;
    }

    @JsonProperty("timeSlotDuration")
    public Integer getTimeSlotDuration() {
        return timeSlotDuration;
    }

    @JsonProperty("timeSlotDuration")
    public void setTimeSlotDuration(Integer timeSlotDuration) {
        this.timeSlotDuration = timeSlotDuration;
    }

    @JsonProperty("timeSlots")
    public java.util.List<Timeslot> getTimeSlots() {
        return timeSlots;
    }

    @JsonProperty("timeSlots")
    public void setTimeSlots(java.util.List<Timeslot> timeSlots) {
        this.timeSlots = timeSlots;
    }

    @JsonProperty("students")
    public java.util.List<PTDStudent> getStudents() {
        return students;
    }

    @JsonProperty("students")
    public void setStudents(java.util.List<PTDStudent> students) {
        this.students = students;
    }

    @JsonProperty("additional")
    public java.util.List<Additional> getAdditional() {
        return additional;
    }

    @JsonProperty("additional")
    public void setAdditional(java.util.List<Additional> additional) {
        this.additional = additional;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // Returns the live map, so changes made through it show up in the next serialization.
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
