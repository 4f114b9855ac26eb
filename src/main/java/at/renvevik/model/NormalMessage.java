/*
 * Message subtype that adds a subject, details text, and the communication groups and institutions
 * it regards. As declared on Message, Jackson writes it with "@class" set to
 * at.renvevik.model.NormalMessage and reads that value back into this class.
 */
package at.renvevik.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Set;

public class NormalMessage extends Message {

	@JsonIgnore
	private static final long serialVersionUID = -3325026421578865348L;
	
	private String subject;
	private String details;
	/**
	 * Both sets start null, not empty, until set.
	 */
	private Set<CommunicationGroup> regardsCommGroups;
	private Set<Institution> regardsInstitutions;
	
	public String getSubject() {
		return subject;
	}
	public String getDetails() {
		return details;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public void setDetails(String details) {
		this.details = details;
	}
	public Set<CommunicationGroup> getRegardsCommGroups() {
		return regardsCommGroups;
	}
	public void setRegardsCommGroups(Set<CommunicationGroup> regardsCommGroups) {
		this.regardsCommGroups = regardsCommGroups;
	}
	public Set<Institution> getRegardsInstitutions() {
		return regardsInstitutions;
	}
	public void setRegardsInstitutions(Set<Institution> regardsInstitutions) {
		this.regardsInstitutions = regardsInstitutions;
	}
}
