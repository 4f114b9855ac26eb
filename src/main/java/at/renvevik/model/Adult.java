package at.renvevik.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Set;

/**
 * An adult person with the groups they are linked to. Every collection is null until set, and
 * setters keep the caller's set rather than a copy, so later changes to it show through here.
 */
public class Adult extends Person {

    /**
     * Fixed Java serialization version. Jackson skips static fields, so it never appears in JSON.
     */
    @JsonIgnore
    private static final long serialVersionUID = -34977747840707395L;

    private Set<Student> students;
    private Set<Student> primaryContactFor;
    private Set<Institution> administeredInstitutions;
    /**
     * Class here is the model type in this package, not java.lang.Class.
     */
    private Set<Class> taughtClasses;
    private Set<CommunicationGroup> headedCommGroups;
    private Set<LinkList> maintainedLinkLists;

    /**
     * @return the students
     */
    public Set<Student> getStudents() {
        return students;
    }

    /**
     * @param students
     *            the students to set
     */
    public void setStudents(Set<Student> students) {
        this.students = students;
    }

    /**
     * @return the primaryContactFor
     */
    public Set<Student> getPrimaryContactFor() {
        return primaryContactFor;
    }

    /**
     * @param primaryContactFor
     *            the primaryContactFor to set
     */
    public void setPrimaryContactFor(Set<Student> primaryContactFor) {
        this.primaryContactFor = primaryContactFor;
    }

    /**
     * @return the administeredInstitutions
     */
    public Set<Institution> getAdministeredInstitutions() {
        return administeredInstitutions;
    }

    /**
     * @param administeredInstitutions
     *            the administeredInstitutions to set
     */
    public void setAdministeredInstitutions(Set<Institution> administeredInstitutions) {
        this.administeredInstitutions = administeredInstitutions;
    }

    /**
     * @return the taughtClasses
     */
    public Set<Class> getTaughtClasses() {
        return taughtClasses;
    }

    /**
     * @param taughtClasses
     *            the taughtClasses to set
     */
    public void setTaughtClasses(Set<Class> taughtClasses) {
        this.taughtClasses = taughtClasses;
    }

    /**
     * @return the headedCommGroups
     */
    public Set<CommunicationGroup> getHeadedCommGroups() {
        return headedCommGroups;
    }

    /**
     * @param headedCommGroups
     *            the headedCommGroups to set
     */
    public void setHeadedCommGroups(Set<CommunicationGroup> headedCommGroups) {
        this.headedCommGroups = headedCommGroups;
    }

    /**
     * @return the maintainedLinkLists
     */
    public Set<LinkList> getMaintainedLinkLists() {
        return maintainedLinkLists;
    }

    /**
     * @param maintainedLinkLists
     *            the maintainedLinkLists to set
     */
    public void setMaintainedLinkLists(Set<LinkList> maintainedLinkLists) {
        this.maintainedLinkLists = maintainedLinkLists;
    }

}
