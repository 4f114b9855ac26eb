/*
 * Communication group that also lists its teachers; inside this package the simple name Class
 * means this type, not java.lang.Class.
 */
package at.renvevik.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Simple class with additional teacher info
 */
public class Class extends CommunicationGroup {

    @JsonIgnore
    private static final long serialVersionUID = 4063600030453458265L;

    private java.util.List<Adult> teachers;

    public java.util.List<Adult> getTeachers() {
        return teachers;
    }

    public void setTeachers(java.util.List<Adult> teachers) {
        this.teachers = teachers;
    }
}
