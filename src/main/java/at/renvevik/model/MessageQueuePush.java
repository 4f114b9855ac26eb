/*
 * Extends the queue entry in MessageQueue with the recipient, text and platform of a pushed
 * message and the time it was retrieved. That time stays null until set.
 */
package at.renvevik.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

public class MessageQueuePush extends MessageQueue {

	@JsonIgnore
	private static final long serialVersionUID = -1501702002793560906L;

	private String recipient;
	private String messageText;
	private String platform;
	private Date retrieved;
	
	public String getRecipient() {
		return recipient;
	}

	public String getMessageText() {
		return messageText;
	}

	public String getPlatform() {
		return platform;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	/**
	 * The parameter is named message, but it fills messageText, which Jackson reads and writes as
	 * messageText.
	 */
	public void setMessageText(String message) {
		this.messageText = message;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public Date getRetrieved() {
		return retrieved;
	}

	public void setRetrieved(Date retrieved) {
		this.retrieved = retrieved;
	}
}
