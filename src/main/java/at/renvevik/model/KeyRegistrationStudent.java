/*
 * Holds the first and last name of the child that a registration code belongs to, as read from
 * JSON. Any other property in the JSON is skipped and does not fail the parse.
 */
package at.renvevik.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The child a registration code belongs to.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class KeyRegistrationStudent {

    private String firstName;
    private String lastName;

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
}
