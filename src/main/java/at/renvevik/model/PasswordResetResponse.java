package at.renvevik.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Answer to a password reset request. Error code 3210 means a reset is already in progress.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PasswordResetResponse {

    private boolean success;
    private int errorCode;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
