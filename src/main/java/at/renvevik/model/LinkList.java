/*
 * Groups a named set of Link objects with the institution that keeps it, the communication groups
 * it is shown to and the adults who maintain it. The object graph is read and written through
 * Jackson with identity info. An object already written earlier in the same document appears again
 * only as a reference, so a link list that points to a shared institution or adult does not repeat
 * it.
 */
package at.renvevik.model;

import at.renvevik.jackson.RefIntSequenceGenerator;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.Set;

/**
 * A named set of recommended links, kept by an institution or by adults for some groups.
 */
@JsonIdentityInfo(generator = RefIntSequenceGenerator.class)
public class LinkList implements Serializable {

    @JsonIgnore
    private static final long serialVersionUID = 8950634276015372093L;

    private String name;
    private Set<Link> links;
    private Institution institution;
    private Set<CommunicationGroup> assignedTo;
    private Set<Adult> maintainedBy;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Set<Link> getLinks() {
        return links;
    }

    public void setLinks(Set<Link> links) {
        this.links = links;
    }

    public Institution getInstitution() {
        return institution;
    }

    public void setInstitution(Institution institution) {
        this.institution = institution;
    }

    public Set<CommunicationGroup> getAssignedTo() {
        return assignedTo;
    }

    public void setAssignedTo(Set<CommunicationGroup> assignedTo) {
        this.assignedTo = assignedTo;
    }

    public Set<Adult> getMaintainedBy() {
        return maintainedBy;
    }

    public void setMaintainedBy(Set<Adult> maintainedBy) {
        this.maintainedBy = maintainedBy;
    }
}
