/*
 * Pairs a branding image with the platforms it applies to, stored internally as one comma-joined
 * string.
 */
package at.renvevik.model;

import at.renvevik.jackson.RefIntSequenceGenerator;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;

import org.apache.commons.lang3.StringUtils;

@JsonIdentityInfo(generator = RefIntSequenceGenerator.class)
public class BrandingImageSet {

    private BrandingImage image;
    private String platforms;

    public BrandingImage getImage() {
        return image;
    }

    public void setImage(BrandingImage image) {
        this.image = image;
    }

    /**
     * Splits on commas and drops empty tokens, so {"a","","b"} comes back as {"a","b"}; a null
     * array stays null.
     */
    public String[] getPlatforms() {
        return StringUtils.split(platforms, ',');
    }

    public void setPlatforms(String[] platforms) {
        this.platforms = StringUtils.join(platforms, ',');
    }
}
