/*
 * Holds the fixed string codes for the kinds of emergency reason.
 */
package at.renvevik.util;

public class EmergencyReasonsConstants {

  public static final String ABSENT = "absent";

  public static final String SICKNESS_OR_ACCIDENT = "sickness_or_accident";

  public static final String OTHER = "other";
}
