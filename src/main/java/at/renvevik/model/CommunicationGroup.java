/*
 * Id and name of a student group, Java-serializable and read with Jackson. A group repeated within
 * one JSON document is written once and referenced afterwards.
 */
package at.renvevik.model;

import at.renvevik.jackson.RefIntSequenceGenerator;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

/**
 * A class or other group of students. Class extends it with the teachers.
 */
@JsonIdentityInfo(generator = RefIntSequenceGenerator.class)
public class CommunicationGroup implements Serializable {

    @JsonIgnore
    private static final long serialVersionUID = -4502285431417368702L;

    /**
     * Boxed, so a group without an id holds null rather than 0.
     */
    private Long id = null;
    private String name;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
