package at.renvevik.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The server instance a registration code belongs to. The app reads none of its fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class KeyRegistrationRemoteInstance {
}
