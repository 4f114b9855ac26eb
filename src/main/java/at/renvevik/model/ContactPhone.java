package at.renvevik.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Phone number as data property
 * 
 */
public class ContactPhone extends Contact {

    @JsonIgnore
    private static final long serialVersionUID = 4689785230867834689L;

    private String phoneNumber;
    /**
     * Boxed Boolean, so it can be null as well as true or false. Unboxing a null value throws
     * NullPointerException.
     */
    private Boolean smsCapable;

    /**
     * @return the phoneNumber
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * @param phoneNumber
     *            the phoneNumber to set
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * @return the smsCapable
     */
    public Boolean getSmsCapable() {
        return smsCapable;
    }

    /**
     * @param smsCapable
     *            the smsCapable to set
     */
    public void setSmsCapable(Boolean smsCapable) {
        this.smsCapable = smsCapable;
    }

}
