/*
 * A homework read from JSON with Jackson: text, due date, whether a response is requested, its
 * group, owner, responses and attachments. The attachment set comes from the server, while
 * attachmentList holds the local copies and is left out of both JSON and Java serialization.
 */
package at.renvevik.model;

import at.renvevik.db.DB;
import at.renvevik.jackson.RefIntSequenceGenerator;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

/**
 * A homework of a communication group. Homework sorts by due date, one without a due date last.
 */
@JsonIdentityInfo(generator = RefIntSequenceGenerator.class)
public class HomeWork implements Serializable, Comparable<HomeWork> {

    @JsonIgnore
    private static final long serialVersionUID = -5893470254019316427L;

    private Long id = null;
    private String text;
    private Date due;
    private boolean responseRequested;
    private CommunicationGroup communicationGroup;
    private Person owner;
    /**
     * Null until set; unlike attachmentList, it has no empty default.
     */
    private Set<HomeWorkResponse> responses;
    private Set<Attachment> attachments;
    /**
     * The local copies of the attachments, filled by the service after download. Never null, not
     * part of the JSON.
     */
    @JsonIgnore
    private transient ArrayList<DB.AttachmentFields> attachmentList = new ArrayList<>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Date getDue() {
        return due;
    }

    public void setDue(Date due) {
        this.due = due;
    }

    public boolean isResponseRequested() {
        return responseRequested;
    }

    public void setResponseRequested(boolean responseRequested) {
        this.responseRequested = responseRequested;
    }

    public CommunicationGroup getCommunicationGroup() {
        return communicationGroup;
    }

    public void setCommunicationGroup(CommunicationGroup communicationGroup) {
        this.communicationGroup = communicationGroup;
    }

    public Person getOwner() {
        return owner;
    }

    public void setOwner(Person owner) {
        this.owner = owner;
    }

    public Set<HomeWorkResponse> getResponses() {
        return responses;
    }

    public void setResponses(Set<HomeWorkResponse> responses) {
        this.responses = responses;
    }

    public Set<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(Set<Attachment> attachments) {
        this.attachments = attachments;
    }

    /**
     * Ignored on the getter too, so Jackson does not write the list as a property.
     */
    @JsonIgnore
    public ArrayList<DB.AttachmentFields> getAttachmentList() {
        return attachmentList;
    }

    @Override
    public int compareTo(HomeWork homeWork) {
        // Trace: when this has no due date and the other has one, the result is 1, so this sorts
        // after; the reverse case gives -1; when neither has a due date, the result is 0.
        if (this.due == null || homeWork.due == null) {
            return this.due == null ? (homeWork.due == null ? 0 : 1) : -1;
        }
        // When both have due dates, the earlier date comes first; equal dates give 0.
        return this.due.compareTo(homeWork.due);
    }
}
