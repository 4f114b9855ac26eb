/*
 * A key and a value, both strings, as held in an institution's config set. Repeated entries in one
 * JSON document are referenced through @JsonIdentityInfo.
 */
package at.renvevik.model;

import at.renvevik.jackson.RefIntSequenceGenerator;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

/**
 * One configuration entry of an institution.
 */
@JsonIdentityInfo(generator = RefIntSequenceGenerator.class)
public class Config implements Serializable {

    /**
     * Serialized copies stay readable only while this number is unchanged.
     */
    @JsonIgnore
    private static final long serialVersionUID = -1870932458213497035L;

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
