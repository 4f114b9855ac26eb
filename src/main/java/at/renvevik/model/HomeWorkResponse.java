/*
 * Records who answered a homework, as a Person. It is read with Jackson and Java-serializable, and
 * repeated responses in one JSON document are referenced through @JsonIdentityInfo.
 */
package at.renvevik.model;

import at.renvevik.jackson.RefIntSequenceGenerator;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

/**
 * One response to a homework, given by the responder.
 */
@JsonIdentityInfo(generator = RefIntSequenceGenerator.class)
public class HomeWorkResponse implements Serializable {

    @JsonIgnore
    private static final long serialVersionUID = 7738107209614253958L;

    private Person responder;

    public Person getResponder() {
        return responder;
    }

    public void setResponder(Person responder) {
        this.responder = responder;
    }
}
