/*
 * Describes a message from one sender to a set of recipients, with per-person read,
 * acknowledgement and deletion sets, feedback entries, attachments, related students and a set of
 * ccs. Reading JSON picks the concrete subclass from the "@class" property, whose value is one of
 * the three fully qualified names listed below. Identity info lets a message, its answerTo parent
 * and its feedback entries refer to each other without endless nesting, because repeated objects
 * are written as references.
 */
package at.renvevik.model;

import at.renvevik.jackson.RefIntSequenceGenerator;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonSubTypes.Type;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeInfo.As;
import com.fasterxml.jackson.annotation.JsonTypeInfo.Id;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

@JsonIdentityInfo(generator = RefIntSequenceGenerator.class)
@JsonTypeInfo(use=Id.NAME, include=As.PROPERTY, property="@class")
@JsonSubTypes({
	// Each subtype name equals the class's full name. Renaming or moving a subclass means changing
	// this string too, or stored JSON with the old name no longer maps.
	@Type(name="at.renvevik.model.NormalMessage", value=NormalMessage.class),
	@Type(name="at.renvevik.model.EmergencyMessage", value=EmergencyMessage.class),
	@Type(name="at.renvevik.model.SickLeaveMessage", value=SickLeaveMessage.class)
	
})
public class Message implements Serializable{


	@JsonIgnore
	private static final long serialVersionUID = 4598324731011703201L;
	// Null until an id is assigned. Message itself overrides neither equals nor hashCode, so sets
	// holding messages compare them by object identity.
	private Long id = null;
	private Person sender;
	// Points at the message this one replies to. A chain of replies is reached by following
	// answerTo repeatedly.
	private Message answerTo;
	private String type;
	private Date created;
	private Set<Person> recipients;
	// readBy, acknowledgedBy and deletedBy each record which persons have done that action, apart
	// from recipients. Nothing here keeps them subsets of recipients.
	private Set<Person> readBy;
	private Set<Person> acknowledgedBy;
	private Set<Person> deletedBy;
	// This is a primitive, so it defaults to false, and Jackson reaches it through
	// isAcknowledgementRequested as the property acknowledgementRequested.
	private boolean acknowledgementRequested = false;
	private String feedbackMode;
	private Set<MessageFeedback> feedback;
	private Set<Person> adultCanAnswer;
	private Set<Attachment> attachments;
	private Set<Student> students;
	private Set<Person> ccs;
	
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
	
	public Person getSender() {
		return sender;
	}
	public void setSender(Person sender) {
		this.sender = sender;
	}
	
	
	public Set<Student> getStudents() {
		return students;
	}
	public void setStudent(Set<Student> students) {
		this.students = students;
	}
	public Message getAnswerTo() {
		return answerTo;
	}
	public void setAnswerTo(Message answerTo) {
		this.answerTo = answerTo;
	}
	public Date getCreated() {
		return created;
	}
	public void setCreated(Date created) {
		this.created = created;
	}
	public Set<Person> getRecipients() {
		return recipients;
	}
	public void setRecipients(Set<Person> recipients) {
		this.recipients = recipients;
	}
	public Set<Person> getReadBy() {
		return readBy;
	}
	public void setReadBy(Set<Person> readBy) {
		this.readBy = readBy;
	}
	
	public Set<Person> getAcknowledgedBy() {
		return acknowledgedBy;
	}
	public void setAcknowledgedBy(Set<Person> acknowledgedBy) {
		this.acknowledgedBy = acknowledgedBy;
	}
	public boolean isAcknowledgementRequested() {
		return acknowledgementRequested;
	}
	public void setAcknowledgementRequested(boolean acknowledgementRequested) {
		this.acknowledgementRequested = acknowledgementRequested;
	}
	public String getFeedbackMode() {
		return feedbackMode;
	}
	public void setFeedbackMode(String feedbackMode) {
		this.feedbackMode = feedbackMode;
	}
	public Set<MessageFeedback> getFeedback() {
		return feedback;
	}
	public void setFeedback(Set<MessageFeedback> feedback) {
		this.feedback = feedback;
	}
	public Set<Person> getAdultCanAnswer() {
		return adultCanAnswer;
	}
	public void setAdultCanAnswer(Set<Person> adultCanAnswer) {
		this.adultCanAnswer = adultCanAnswer;
	}
	public Set<Attachment> getAttachments() {
		return attachments;
	}
	public void setAttachments(Set<Attachment> attachments) {
		this.attachments = attachments;
	}
	public Set<Person> getDeletedBy() {
		return deletedBy;
	}
	public void setDeletedBy(Set<Person> deletedBy) {
		this.deletedBy = deletedBy;
	}
	// Jackson's default naming turns getCCs and setCCs into the property ccs, which matches the
	// field.
	public Set<Person> getCCs() {
		return ccs;
	}
	public void setCCs(Set<Person> ccs) {
		this.ccs = ccs;
	}

}
