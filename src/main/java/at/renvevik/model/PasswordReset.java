/*
 * Holds one password reset request: the person and email it is for, its token, when and from which
 * IP it was requested, when it expires, and when and from which IP it was used. The class only
 * stores these values. Nothing here compares expires with the current time or looks at used.
 */
package at.renvevik.model;

import at.renvevik.jackson.RefIntSequenceGenerator;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.Date;

@JsonIdentityInfo(generator = RefIntSequenceGenerator.class)
public class PasswordReset implements Serializable {

	@JsonIgnore
	private static final long serialVersionUID = 8021906025696496127L;
	private Long id = null;
	private Person person;
	private String email;
	private String token;
	private Date requested;
	private Date expires;
	private String requestedIp;
	/**
	 * used and usedIp start null and are filled only by their setters.
	 */
	private Date used;
	private String usedIp;
	
	public Long getId() {
		return id;
	}
	public Person getPerson() {
		return person;
	}
	public String getEmail() {
		return email;
	}
	public String getToken() {
		return token;
	}
	public Date getRequested() {
		return requested;
	}
	public String getRequestedIp() {
		return requestedIp;
	}
	public Date getUsed() {
		return used;
	}
	public String getUsedIp() {
		return usedIp;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public void setPerson(Person person) {
		this.person = person;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public void setToken(String token) {
		this.token = token;
	}
	/**
	 * Dates are stored as passed, not copied, so a later change to the Date object also changes
	 * this request.
	 */
	public void setRequested(Date requested) {
		this.requested = requested;
	}
	public void setRequestedIp(String requestedIp) {
		this.requestedIp = requestedIp;
	}
	public void setUsed(Date used) {
		this.used = used;
	}
	public void setUsedIp(String usedIp) {
		this.usedIp = usedIp;
	}
	public Date getExpires() {
		return expires;
	}
	public void setExpires(Date expires) {
		this.expires = expires;
	}

}
