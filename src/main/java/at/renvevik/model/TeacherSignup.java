/*
 * Holds the data a teacher enters when signing up: name, preferred language, sex, SMS pin, contact
 * details, whether the phone can receive SMS, the school's name and address, a class name, a
 * school identifier and a creation time. Only getters and setters are present. No field is
 * checked, trimmed or derived from another. Identity info makes Jackson write a repeated instance
 * as a reference.
 */
package at.renvevik.model;

import at.renvevik.jackson.RefIntSequenceGenerator;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.Date;

@JsonIdentityInfo(generator = RefIntSequenceGenerator.class)
public class TeacherSignup implements Serializable {

	@JsonIgnore
	private static final long serialVersionUID = -5871709971975666030L;
	/**
	 * Null until an id is assigned, so an unsaved signup shows id == null.
	 */
	private Long id = null;
	private String firstname;
	private String lastname;
	private String preferredLanguage;
	private String sex;
	/**
	 * Kept as a String, so a pin such as "0123" keeps its leading zero, which an int would turn
	 * into 123.
	 */
	private String smsPin;
	private String email;
	private String phone;
	/**
	 * This is a primitive, so a signup read without this value counts as not SMS capable (false).
	 */
	private boolean phoneSmsCapable;
	private String schoolName;
	private String schoolStreet;
	/**
	 * A String for the same reason as the pin: a postal code may start with zero or contain
	 * letters.
	 */
	private String schoolZip;
	private String schoolCity;
	private String schoolCountry;
	private String className;
	private String schoolAutId;
	private Date created;
	
	public Long getId() {
		return id;
	}

	public String getFirstname() {
		return firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSmsPin() {
		return smsPin;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}

	public boolean isPhoneSmsCapable() {
		return phoneSmsCapable;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public String getSchoolStreet() {
		return schoolStreet;
	}

	public String getSchoolZip() {
		return schoolZip;
	}

	public String getSchoolCountry() {
		return schoolCountry;
	}

	public Date getCreated() {
		return created;
	}

	public void setSmsPin(String smsPin) {
		this.smsPin = smsPin;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPhoneSmsCapable(boolean phoneSmsCapable) {
		this.phoneSmsCapable = phoneSmsCapable;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public void setSchoolStreet(String schoolStreet) {
		this.schoolStreet = schoolStreet;
	}

	public void setSchoolZip(String schoolZip) {
		this.schoolZip = schoolZip;
	}

	public void setSchoolCountry(String schoolCountry) {
		this.schoolCountry = schoolCountry;
	}

	/**
	 * Stores the given Date object itself, so later changes to that object show up here too.
	 */
	public void setCreated(Date created) {
		this.created = created;
	}

	public String getSchoolCity() {
		return schoolCity;
	}

	public void setSchoolCity(String schoolCity) {
		this.schoolCity = schoolCity;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getPreferredLanguage() {
		return preferredLanguage;
	}

	public void setPreferredLanguage(String preferredLanguage) {
		this.preferredLanguage = preferredLanguage;
	}

	public String getSchoolAutId() {
		return schoolAutId;
	}

	public void setSchoolAutId(String schoolAutId) {
		this.schoolAutId = schoolAutId;
	}
}
