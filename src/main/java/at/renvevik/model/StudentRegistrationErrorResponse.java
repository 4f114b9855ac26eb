/*
 * Holds the error code and the developer messages of a failed student registration. Parsing is
 * lenient, so unknown properties are skipped.
 */
package at.renvevik.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Error body of a failed student registration (api/student).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StudentRegistrationErrorResponse {

    private Integer code;
    /**
     * This is a list despite the singular name; each entry wraps one message string, and the field
     * is null when the JSON has none.
     */
    private java.util.List<DeveloperMessage> developerMessage;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public java.util.List<DeveloperMessage> getDeveloperMessage() {
        return developerMessage;
    }

    public void setDeveloperMessage(java.util.List<DeveloperMessage> developerMessage) {
        this.developerMessage = developerMessage;
    }

    /**
     * Static, so Jackson can create it without an instance of the outer class.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DeveloperMessage {

        private String message;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
