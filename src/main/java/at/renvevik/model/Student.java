/*
 * Extends Person with a birthday, the set of related adults and one primary contact. It is built
 * when the JSON's "@class" names at.renvevik.model.Student, and an Adult already written earlier
 * in the document appears here only as its reference.
 */
package at.renvevik.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;
import java.util.Set;

public class Student extends Person {

    @JsonIgnore
    private static final long serialVersionUID = 6129043880932176516L;

    private Date birthday;
    private Set<Adult> relatives;
    private Adult primaryContact;

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public Set<Adult> getRelatives() {
        return relatives;
    }

    public void setRelatives(Set<Adult> relatives) {
        this.relatives = relatives;
    }

    public Adult getPrimaryContact() {
        return primaryContact;
    }

    public void setPrimaryContact(Adult primaryContact) {
        this.primaryContact = primaryContact;
    }
}
