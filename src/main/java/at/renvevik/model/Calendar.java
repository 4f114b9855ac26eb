package at.renvevik.model;

import at.renvevik.jackson.RefIntSequenceGenerator;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

/**
 * The calendar an event belongs to. Inside this package Calendar means this type, not
 * java.util.Calendar.
 */
@JsonIdentityInfo(generator = RefIntSequenceGenerator.class)
public class Calendar implements Serializable {

    @JsonIgnore
    private static final long serialVersionUID = -729436581904265171L;

    private Long id = null;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
