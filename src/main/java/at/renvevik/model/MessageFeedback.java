/*
 * Records one person's feedback text on one message. Message holds a set of these and each one
 * points back to its message. The identity info makes Jackson write that back-reference as an id
 * instead of repeating the message.
 */
package at.renvevik.model;

import at.renvevik.jackson.RefIntSequenceGenerator;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

@JsonIdentityInfo(generator = RefIntSequenceGenerator.class)
public class MessageFeedback implements Serializable {

	@JsonIgnore
	private static final long serialVersionUID = 1868269607090405721L;

	
	private Long id = null;
	private Message message;
	private Person person;
	private String feedback;
	
	public Long getId() {
		return id;
	}
	public Message getMessage() {
		return message;
	}
	public Person getPerson() {
		return person;
	}
	public String getFeedback() {
		return feedback;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public void setMessage(Message message) {
		this.message = message;
	}
	public void setPerson(Person person) {
		this.person = person;
	}
	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}
	
}
