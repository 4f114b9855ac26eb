/*
 * A Message that also carries a reason and a details text, both plain strings with no checks on
 * their content.
 */
package at.renvevik.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class EmergencyMessage extends Message {

	@JsonIgnore
	private static final long serialVersionUID = -6893125071954603816L;

	private String reason;
	private String details;

	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public String getDetails() {
		return details;
	}
	public void setDetails(String details) {
		this.details = details;
	}
}
