/*
 * Holds the fixed string codes for the kinds of sick-leave reason.
 */
package at.renvevik.util;

public class SickLeaveReasonsConstants {

  public final static String SICKNESS = "sickness";

  public final static String CONSULTATION = "consultation";

  public final static String VACATION = "vacation";

  /**
   * Has the same value, "other", as EmergencyReasonsConstants.OTHER, so the string alone does not
   * tell which set it came from.
   */
  public final static String OTHER = "other";
}
