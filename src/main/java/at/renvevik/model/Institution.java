/*
 * Id, name and config set of a school, read from JSON with Jackson and Java-serializable. A school
 * repeated within one document is written once and referenced afterwards.
 */
package at.renvevik.model;

import at.renvevik.jackson.RefIntSequenceGenerator;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.Set;

/**
 * A school, with its configuration entries.
 */
@JsonIdentityInfo(generator = RefIntSequenceGenerator.class)
public class Institution implements Serializable {

    @JsonIgnore
    private static final long serialVersionUID = 2716437101985306431L;

    private Long id = null;
    private String name;
    /**
     * Null until set; holds Config entries, each a key/value pair of strings.
     */
    private Set<Config> config;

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

    public Set<Config> getConfig() {
        return config;
    }

    public void setConfig(Set<Config> config) {
        this.config = config;
    }
}
