/*
 * Jackson data holder with five typed fields (two integer ids and group, relative and student
 * objects) plus a map that catches every other JSON key, so unknown keys survive a read and are
 * written back out.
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

/**
 * Null fields are left out when writing, and the five named fields are written in the listed
 * order.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "ptdId",
        "teacherInfoId",
        "group",
        "relative",
        "student"
})
public class Additional {

    @JsonProperty("ptdId")
    private Integer ptdId;
    @JsonProperty("teacherInfoId")
    private Integer teacherInfoId;
    @JsonProperty("group")
    private Group group;
    @JsonProperty("relative")
    private Relative relative;
    @JsonProperty("student")
    private PTDStudent student;
    // Ignored as a property itself; the any-setter below fills it with each unrecognized key
    // during reading and the any-getter writes its entries out as top-level keys. A repeated key
    // keeps the last value, and HashMap gives no fixed order for these entries.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    @JsonProperty("ptdId")
    public Integer getPtdId() {
        return ptdId;
    }

    @JsonProperty("ptdId")
    public void setPtdId(Integer ptdId) {
        this.ptdId = ptdId;
    }

    @JsonProperty("teacherInfoId")
    public Integer getTeacherInfoId() {
        return teacherInfoId;
    }

    @JsonProperty("teacherInfoId")
    public void setTeacherInfoId(Integer teacherInfoId) {
        this.teacherInfoId = teacherInfoId;
    }

    @JsonProperty("group")
    public Group getGroup() {
        return group;
    }

    @JsonProperty("group")
    public void setGroup(Group group) {
        this.group = group;
    }

    @JsonProperty("relative")
    public Relative getRelative() {
        return relative;
    }

    @JsonProperty("relative")
    public void setRelative(Relative relative) {
        this.relative = relative;
    }

    @JsonProperty("student")
    public PTDStudent getStudent() {
        return student;
    }

    @JsonProperty("student")
    public void setStudent(PTDStudent student) {
        this.student = student;
    }

    // Returns the live map, so changes made by the caller show up in later serialization.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
