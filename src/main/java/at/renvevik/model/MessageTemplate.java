/*
 * Holds a reusable message template: an id, a name to pick it by, and the subject and text that
 * seed a new message. Unknown JSON properties are ignored, so extra server fields do not break
 * parsing.
 */
package at.renvevik.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A saved subject and text the user can start a message from.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageTemplate {

    private Long id;
    private String name;
    private String subject;
    private String text;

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

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
