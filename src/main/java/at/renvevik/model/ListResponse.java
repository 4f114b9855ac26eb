package at.renvevik.model;

import at.renvevik.jackson.RefIntSequenceGenerator;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

/**
 * One choice of a list option: the responder it counts for and the author who made it (a parent
 * may answer for a student).
 */
@JsonIdentityInfo(generator = RefIntSequenceGenerator.class)
public class ListResponse implements Serializable {

    @JsonIgnore
    private static final long serialVersionUID = -1407733296950419541L;

    private Person responder;
    private Person author;

    public Person getResponder() {
        return responder;
    }

    public void setResponder(Person responder) {
        this.responder = responder;
    }

    public Person getAuthor() {
        return author;
    }

    public void setAuthor(Person author) {
        this.author = author;
    }
}
