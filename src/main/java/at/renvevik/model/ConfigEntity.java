/*
 * A key and a value as plain strings; JSON fields other than these two are skipped. Unlike Config,
 * it has no identity references and is not Serializable.
 */
package at.renvevik.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One entry of the institution configuration list (api/institution/get_configs).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConfigEntity {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
