/*
 * Holds one key-value pair of a person's settings, both as strings, read from and written to JSON.
 * For example, a key "lang" is stored by getSelf as "schoolupdate_lang". A preference repeated
 * within one document is written as a reference.
 */
package at.renvevik.model;

import at.renvevik.jackson.RefIntSequenceGenerator;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

/**
 * One preference of a person, stored by getSelf under "schoolupdate_" + key.
 */
@JsonIdentityInfo(generator = RefIntSequenceGenerator.class)
public class Preference implements Serializable {

    @JsonIgnore
    private static final long serialVersionUID = 5033452896301726849L;

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
