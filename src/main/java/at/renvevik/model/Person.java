/*
 * Base type for the people in the model, holding their names, titles, registration flag, groups,
 * languages, institutions, preferences and contacts. Jackson picks Adult or Student from the
 * "@class" property and resolves repeated references through RefIntSequenceGenerator identities.
 * Equality and hashing depend only on the id, so copies of one person read in different places
 * match in sets and maps.
 */
package at.renvevik.model;

import at.renvevik.jackson.RefIntSequenceGenerator;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;
import java.util.Set;

/**
 * A person known to the server. The JSON names the concrete class in "@class", so a parsed person
 * is an Adult or a Student; a person met twice in one document is written once and then as its id.
 * Two persons with the same id are the same person, wherever each was read.
 */
@JsonIdentityInfo(generator = RefIntSequenceGenerator.class)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonSubTypes({
        // The type names are the full class names, so JSON with "@class":
        // "at.renvevik.model.Adult" is built as an Adult. Renaming or moving a subclass requires
        // this name to keep matching what the JSON carries.
        @JsonSubTypes.Type(name = "at.renvevik.model.Adult", value = Adult.class),
        @JsonSubTypes.Type(name = "at.renvevik.model.Student", value = Student.class)
})
public class Person implements Serializable {

    @JsonIgnore
    private static final long serialVersionUID = -2154869913602213657L;

    // Starts as null and stays null until setId is called; while it is null, equals and hashCode
    // fall back to object identity.
    private Long id = null;
    private String type;
    private String firstname;
    private String lastname;
    private String sex;
    private String titleFirst;
    private String titleLast;
    // This is a primitive, so a person whose JSON lacks registered reads as false.
    private boolean registered;
    private Set<CommunicationGroup> communicationGroups;
    /**
     * java.util.List, because List in this package is the model class.
     */
    private java.util.List<Language> languagesUnderstood;
    private Set<Institution> assignedToInstitutions;
    private Set<Preference> preferences;
    private Set<Contact> contacts;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getTitleFirst() {
        return titleFirst;
    }

    public void setTitleFirst(String titleFirst) {
        this.titleFirst = titleFirst;
    }

    public String getTitleLast() {
        return titleLast;
    }

    public void setTitleLast(String titleLast) {
        this.titleLast = titleLast;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public Set<CommunicationGroup> getCommunicationGroups() {
        return communicationGroups;
    }

    public void setCommunicationGroups(Set<CommunicationGroup> communicationGroups) {
        this.communicationGroups = communicationGroups;
    }

    public java.util.List<Language> getLanguagesUnderstood() {
        return languagesUnderstood;
    }

    public void setLanguagesUnderstood(java.util.List<Language> languagesUnderstood) {
        this.languagesUnderstood = languagesUnderstood;
    }

    public Set<Institution> getAssignedToInstitutions() {
        return assignedToInstitutions;
    }

    public void setAssignedToInstitutions(Set<Institution> assignedToInstitutions) {
        this.assignedToInstitutions = assignedToInstitutions;
    }

    public Set<Preference> getPreferences() {
        return preferences;
    }

    public void setPreferences(Set<Preference> preferences) {
        this.preferences = preferences;
    }

    public Set<Contact> getContacts() {
        return contacts;
    }

    public void setContacts(Set<Contact> contacts) {
        this.contacts = contacts;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only Person is checked, so an Adult and a Student with the same id count as equal. Two
        // persons with null ids are equal only when they are the same object.
        return id != null && o instanceof Person && id.equals(((Person) o).id);
    }

    @Override
    public int hashCode() {
        // Falls back to identity hashing when the id is null, which matches equals. Setting the id
        // of a person already in a HashSet or HashMap changes its hash, so the id must be set
        // before the person is added.
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }
}
