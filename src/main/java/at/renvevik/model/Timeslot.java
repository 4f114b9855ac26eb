/*
 * Maps one time slot of a JSON schedule: its time text, the ids it links to and a break flag. Null
 * fields are left out on output, but only time can be null, so every int id and the break flag are
 * always written, as 0 and false when unset. As in PTDTeacher, unknown keys go to
 * additionalProperties and are written back out.
 */
package at.renvevik.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
    "id",
    "time",
    "parentTeacherDayId",
    "teacherInfoId",
    "break"
})
public class Timeslot implements Serializable {

	private static final long serialVersionUID = 424138173250127264L;
	// Ints absent from the JSON stay 0, so a missing id cannot be told apart from an id of 0.
	@JsonProperty("id")
    private int id;
    @JsonProperty("time")
    private String time;
    @JsonProperty("parentTeacherDayId")
    private int parentTeacherDayId;
    @JsonProperty("teacherInfoId")
    private int teacherInfoId;
    // relativeId and studentId are not in the property order, so they are written after the listed
    // ones.
    @JsonProperty("relativeId")
    private int relativeId;
    @JsonProperty("studentId")
    private int studentId;
    // break is a Java keyword, so the field is named _break. The annotation keeps the JSON name
    // break, and the accessor is isBreak.
    @JsonProperty("break")
    private boolean _break;
    // For example, {"id":4,"time":"08:00","x":1} sets id to 4, leaves the other ids at 0 and break
    // false, and puts x=1 here. Writing it back emits all five ints, time, break false and x.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("id")
    public int getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(int id) {
        this.id = id;
    }

    @JsonProperty("time")
    public String getTime() {
        return time;
    }

    @JsonProperty("time")
    public void setTime(String time) {
        this.time = time;
    }

    @JsonProperty("parentTeacherDayId")
    public int getParentTeacherDayId() {
        return parentTeacherDayId;
    }

    @JsonProperty("parentTeacherDayId")
    public void setParentTeacherDayId(int parentTeacherDayId) {
        this.parentTeacherDayId = parentTeacherDayId;
    }

    @JsonProperty("teacherInfoId")
    public int getTeacherInfoId() {
        return teacherInfoId;
    }

    @JsonProperty("teacherInfoId")
    public void setTeacherInfoId(int teacherInfoId) {
        this.teacherInfoId = teacherInfoId;
    }

    @JsonProperty("relativeId")
    public int getRelativeId() {
        return relativeId;
    }

    @JsonProperty("relativeId")
    public void setRelativeId(int relativeId) {
        this.relativeId = relativeId;
    }

    @JsonProperty("studentId")
    public int getStudentId() {
        return studentId;
    }

    @JsonProperty("studentId")
    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    @JsonProperty("break")
    public boolean isBreak() {
        return _break;
    }

    @JsonProperty("break")
    public void setBreak(boolean _break) {
        this._break = _break;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
