/*
 * Records that a person accepted a given version of the terms of use, along with the time and the
 * IP address of the acceptance. Identity info makes Jackson write a repeated instance as a
 * reference.
 */
package at.renvevik.model;

import at.renvevik.jackson.RefIntSequenceGenerator;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.Date;

@JsonIdentityInfo(generator = RefIntSequenceGenerator.class)
public class TermsOfUseAccept implements Serializable {

	@JsonIgnore
	private static final long serialVersionUID = -5871709971975666031L;
	private Long id = null;
	private Person person;
	/**
	 * A primitive int, so an unset version reads as 0 rather than null.
	 */
	private int termsVersion;
	private Date accepted;
	/**
	 * Kept as the String given; no format check happens here.
	 */
	private String ipAddress;
	
	public Long getId() {
		return id;
	}
	public Person getPerson() {
		return person;
	}
	public int getTermsVersion() {
		return termsVersion;
	}
	public Date getAccepted() {
		return accepted;
	}
	public String getIpAddress() {
		return ipAddress;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public void setPerson(Person person) {
		this.person = person;
	}
	public void setTermsVersion(int termsVersion) {
		this.termsVersion = termsVersion;
	}
	public void setAccepted(Date accepted) {
		this.accepted = accepted;
	}
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
}
