/*
 * A URL branding item; it adds nothing to BrandingItem.
 */
package at.renvevik.model;

public class BrandingURL extends BrandingItem {
}
