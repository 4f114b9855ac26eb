/*
 * Base type for branding entries with an id and a type string; Jackson picks the concrete subclass
 * from an "@class" property.
 */
package at.renvevik.model;

import at.renvevik.jackson.RefIntSequenceGenerator;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.io.Serializable;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "@class")
@JsonSubTypes({
        // The registered names are full class names, and an incoming "@class" value must match one
        // of them exactly; a new subtype needs its own entry here.
        @JsonSubTypes.Type(value = BrandingImage.class, name = "at.renvevik.model.BrandingImage"),
        @JsonSubTypes.Type(value = BrandingText.class, name = "at.renvevik.model.BrandingText"),
        @JsonSubTypes.Type(value = BrandingURL.class, name = "at.renvevik.model.BrandingURL")
        })
@JsonIdentityInfo(generator = RefIntSequenceGenerator.class)
public class BrandingItem implements Serializable {

    private Long id = null;
    private String type;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
