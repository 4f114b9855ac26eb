/*
 * A text branding item; it adds nothing to BrandingItem.
 */
package at.renvevik.model;

public class BrandingText extends BrandingItem {
}
