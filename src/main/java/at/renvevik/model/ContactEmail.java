/*
 * A contact holding one e-mail address string, chosen by Jackson when "@class" is
 * "at.renvevik.model.ContactEmail".
 */
package at.renvevik.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * E-mail address as data property
 */
public class ContactEmail extends Contact {

    @JsonIgnore
    private static final long serialVersionUID = 2361890537044158122L;

    private String address;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
