package at.renvevik.util;

/**
 * Constants class which defines all possible user roles
 */
public class UserRolesConstants {

  /**
   * student user role
   */
  public static final String STUDENT = "student";

  /**
   * relative user role
   */
  public static final String RELATIVE = "relative";

  /**
   * teacher user role
   */
  public static final String TEACHER = "teacher";

  /**
   * administration user role
   */
  public static final String ADMINISTRATION = "administration";

  /**
   * PTO user role
   */
  public static final String PTO = "pto";
}
