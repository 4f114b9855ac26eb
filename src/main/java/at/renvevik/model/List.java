/*
 * Models a sign-up list: its text, its deadline, the limit per responder, the group and
 * institution it belongs to, its owner, its options and its attachments, all filled from JSON
 * through the setters. The attachment metadata in attachments comes from JSON. attachmentList
 * holds local entries that surrounding code adds after download. Jackson never reads or writes
 * attachmentList, and Java serialization skips it because it is transient. Sorting compares ids
 * only.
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
 * A list (sign-up sheet) with options to choose. Inside this package List means this type, so
 * java.util.List must be written in full. Lists sort by id, like their options.
 */
@JsonIdentityInfo(generator = RefIntSequenceGenerator.class)
public class List implements Serializable, Comparable<List> {

    @JsonIgnore
    private static final long serialVersionUID = 4216097388450263313L;

    private Long id = null;
    private String name;
    private String description;
    private Date deadline;
    /**
     * This is a boxed Integer, so it is null when the JSON lacks it, and callers that unbox it
     * must check for null first.
     */
    private Integer maxResponsesPerResponder;
    private String responderType;
    private CommunicationGroup communicationGroup;
    private Institution institution;
    private Person owner;
    private Set<ListOption> options;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getDeadline() {
        return deadline;
    }

    public void setDeadline(Date deadline) {
        this.deadline = deadline;
    }

    public Integer getMaxResponsesPerResponder() {
        return maxResponsesPerResponder;
    }

    public void setMaxResponsesPerResponder(Integer maxResponsesPerResponder) {
        this.maxResponsesPerResponder = maxResponsesPerResponder;
    }

    public String getResponderType() {
        return responderType;
    }

    public void setResponderType(String responderType) {
        this.responderType = responderType;
    }

    public CommunicationGroup getCommunicationGroup() {
        return communicationGroup;
    }

    public void setCommunicationGroup(CommunicationGroup communicationGroup) {
        this.communicationGroup = communicationGroup;
    }

    public Institution getInstitution() {
        return institution;
    }

    public void setInstitution(Institution institution) {
        this.institution = institution;
    }

    public Person getOwner() {
        return owner;
    }

    public void setOwner(Person owner) {
        this.owner = owner;
    }

    public Set<ListOption> getOptions() {
        return options;
    }

    public void setOptions(Set<ListOption> options) {
        this.options = options;
    }

    public Set<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(Set<Attachment> attachments) {
        this.attachments = attachments;
    }

    @JsonIgnore
    public ArrayList<DB.AttachmentFields> getAttachmentList() {
        // Returns the field itself, not a copy, so entries the caller adds stay on this List.
        return attachmentList;
    }

    @Override
    public int compareTo(List list) {
        // Same rule as ListOption: without both ids the two compare equal.
        if (this.id != null && list.id != null) {
            // For example, ids 3 and 7 give a negative result, so the list with id 3 sorts first.
            // Long.compareTo also avoids the overflow that subtracting the ids could cause.
            return this.id.compareTo(list.id);
        } else {
            // Reached whenever either id is null, such as for a list whose JSON carried no id.
            return 0;
        }
    }
}
