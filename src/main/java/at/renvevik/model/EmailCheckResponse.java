package at.renvevik.model;

/**
 * The type Email check response.
 */
public class EmailCheckResponse {

    /**
     * The accessors isExist and setExist make the bean property "exist", so that is the JSON key
     * this field maps to under default naming.
     */
    private boolean isExist;
    /**
     * Both flags default to false when not set.
     */
    private boolean canBeUsed;
    private String email;

    /**
     * Instantiates a new Response.
     */
    public EmailCheckResponse() {
    }

    /**
     * Is exist boolean.
     *
     * @return the boolean
     */
    public boolean isExist() {
        return isExist;
    }

    /**
     * Sets exist.
     *
     * @param exist the exist
     */
    public void setExist(boolean exist) {
        isExist = exist;
    }

    /**
     * Is can be used boolean.
     *
     * @return the boolean
     */
    public boolean isCanBeUsed() {
        return canBeUsed;
    }

    /**
     * Sets can be used.
     *
     * @param canBeUsed the can be used
     */
    public void setCanBeUsed(boolean canBeUsed) {
        this.canBeUsed = canBeUsed;
    }

    /**
     * Gets email.
     *
     * @return the email
     */
    public String getEmail() {
        return email;
    }

    /**
     * Sets email.
     *
     * @param email the email
     */
    public void setEmail(String email) {
        this.email = email;
    }
}
