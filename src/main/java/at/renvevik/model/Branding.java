/*
 * Jackson and Java-serializable holder for branding data: language, big and small logos, per-role
 * lists of header logo sets, an imprint text and a terms URL. Instances take part in Jackson
 * object identity, so a Branding reached twice in one written graph is written in full once and as
 * a reference afterwards.
 */
package at.renvevik.model;

import at.renvevik.jackson.RefIntSequenceGenerator;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;

import java.io.Serializable;

@JsonIdentityInfo(generator = RefIntSequenceGenerator.class)
public class Branding implements Serializable {

    private Language language;
    private BrandingImage logoBig;
    private BrandingImage logoSmall;
    /**
     * Each user role has its own list of BrandingImageSet, each pairing an image with the
     * platforms it applies to.
     */
    private java.util.List<BrandingImageSet> headerLogosAdmin;
    private java.util.List<BrandingImageSet> headerLogosTeacher;
    private java.util.List<BrandingImageSet> headerLogosParent;
    private java.util.List<BrandingImageSet> headerLogosPTO;
    private BrandingText imprint;
    private BrandingURL terms;
    private java.util.List<BrandingImageSet> headerLogosStudent;

    public Language getLanguage() {
        return language;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    public BrandingImage getLogoBig() {
        return logoBig;
    }

    public void setLogoBig(BrandingImage logoBig) {
        this.logoBig = logoBig;
    }

    public BrandingImage getLogoSmall() {
        return logoSmall;
    }

    public void setLogoSmall(BrandingImage logoSmall) {
        this.logoSmall = logoSmall;
    }

    public java.util.List<BrandingImageSet> getHeaderLogosAdmin() {
        return headerLogosAdmin;
    }

    public void setHeaderLogosAdmin(java.util.List<BrandingImageSet> headerLogosAdmin) {
        this.headerLogosAdmin = headerLogosAdmin;
    }

    public java.util.List<BrandingImageSet> getHeaderLogosTeacher() {
        return headerLogosTeacher;
    }

    public void setHeaderLogosTeacher(java.util.List<BrandingImageSet> headerLogosTeacher) {
        this.headerLogosTeacher = headerLogosTeacher;
    }

    public java.util.List<BrandingImageSet> getHeaderLogosParent() {
        return headerLogosParent;
    }

    public void setHeaderLogosParent(java.util.List<BrandingImageSet> headerLogosParent) {
        this.headerLogosParent = headerLogosParent;
    }

    public java.util.List<BrandingImageSet> getHeaderLogosPTO() {
        return headerLogosPTO;
    }

    public void setHeaderLogosPTO(java.util.List<BrandingImageSet> headerLogosPTO) {
        this.headerLogosPTO = headerLogosPTO;
    }

    public BrandingText getImprint() {
        return imprint;
    }

    public void setImprint(BrandingText imprint) {
        this.imprint = imprint;
    }

    public BrandingURL getTerms() {
        return terms;
    }

    public void setTerms(BrandingURL terms) {
        this.terms = terms;
    }

    public java.util.List<BrandingImageSet> getHeaderLogosStudent() {
        return headerLogosStudent;
    }

    public void setHeaderLogosStudent(java.util.List<BrandingImageSet> headerLogosStudent) {
        this.headerLogosStudent = headerLogosStudent;
    }
}
