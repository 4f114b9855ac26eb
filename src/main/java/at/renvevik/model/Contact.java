/*
 * Base type of the contact kinds: Jackson reads the "@class" property to choose ContactEmail or
 * ContactPhone and writes it back on output. It holds no fields itself.
 */
package at.renvevik.model;

import at.renvevik.jackson.RefIntSequenceGenerator;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

/**
 * A way to reach a person; "@class" in the JSON names the concrete kind.
 */
@JsonIdentityInfo(generator = RefIntSequenceGenerator.class)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonSubTypes({
        // The type names are full class names, so the JSON must carry exactly these strings.
        @JsonSubTypes.Type(name = "at.renvevik.model.ContactEmail", value = ContactEmail.class),
        @JsonSubTypes.Type(name = "at.renvevik.model.ContactPhone", value = ContactPhone.class)
})
public class Contact implements Serializable {

    @JsonIgnore
    private static final long serialVersionUID = -8113406735279641385L;
}
