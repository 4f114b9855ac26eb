/*
 * Carries one language as an id, a second code id2 and a display name, all filled from JSON
 * through the setters. Within one JSON document, a language met again is written as a reference
 * from RefIntSequenceGenerator instead of being repeated in full.
 */
package at.renvevik.model;

import at.renvevik.jackson.RefIntSequenceGenerator;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

/**
 * A language with its two codes; the name is replaced by its translation after loading.
 */
@JsonIdentityInfo(generator = RefIntSequenceGenerator.class)
public class Language implements Serializable {

    @JsonIgnore
    private static final long serialVersionUID = -6357215496478330166L;

    private String id;
    private String id2;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId2() {
        return id2;
    }

    public void setId2(String id2) {
        this.id2 = id2;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
