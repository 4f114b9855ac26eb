/*
 * Carries the platform, token and payload of a received push notification. It has no Jackson
 * annotations, so its getters and setters alone define the JSON property names.
 */
package at.renvevik.model;

/**
 * Report of a received push notification, sent to api/session/pushReceived.
 */
public class PushReceived {

    private String platform;
    private String token;
    private String payload;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }
}
