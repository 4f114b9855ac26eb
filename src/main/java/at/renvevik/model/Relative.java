/*
 * Holds the parent of a parent-teacher day booking: an id, first and last names, and two titles.
 * Null fields are omitted when it is written and unknown properties are ignored when it is read,
 * so a booking whose parent has no titles carries only the names.
 */
package at.renvevik.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The parent named in a PTD booking (Additional), shown as the holder of a time slot.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Relative {

    /**
     * This id is an Integer, like the id of PTDStudent, whereas Teacher and Person use Long ids.
     */
    @JsonProperty("id")
    private Integer id;
    @JsonProperty("titleFirst")
    private String titleFirst;
    @JsonProperty("firstName")
    private String firstName;
    @JsonProperty("lastName")
    private String lastName;
    @JsonProperty("titleLast")
    private String titleLast;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitleFirst() {
        return titleFirst;
    }

    public void setTitleFirst(String titleFirst) {
        this.titleFirst = titleFirst;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getTitleLast() {
        return titleLast;
    }

    public void setTitleLast(String titleLast) {
        this.titleLast = titleLast;
    }
}
