/*
 * Extends Message with the fields of an absence note: a reason and details, the period from von to
 * bis, a finalBis set when the note is closed, and whether the absence was excused.
 */
package at.renvevik.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

/**
 * An absence note: from von to bis, closed later with finalBis and whether it was excused.
 */
public class SickLeaveMessage extends Message {

	@JsonIgnore
	private static final long serialVersionUID = 2809542170368874451L;

	private String reason;
	private String details;
	private Date von;
	private Date bis;
	private Date finalBis;
	/**
	 * This is a boxed Boolean, so it has three states: true, false, or null when the JSON carries
	 * no value. Test it against Boolean.TRUE rather than unboxing it.
	 */
	private Boolean excused;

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
	public Date getVon() {
		return von;
	}
	public void setVon(Date von) {
		this.von = von;
	}
	public Date getBis() {
		return bis;
	}
	public void setBis(Date bis) {
		this.bis = bis;
	}
	public Date getFinalBis() {
		return finalBis;
	}
	public void setFinalBis(Date finalBis) {
		this.finalBis = finalBis;
	}
	public Boolean getExcused() {
		return excused;
	}
	public void setExcused(Boolean excused) {
		this.excused = excused;
	}
}
