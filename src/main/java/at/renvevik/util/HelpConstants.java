package at.renvevik.util;

/**
 * Constants class guide
 */
public class HelpConstants {

  /**
   * help section status symbol type
   */
  public static final int HELP_SECTION_TYPE_SYMBOLS = 0;

  /**
   * help section calendar status type
   */
  public static final int HELP_SECTION_TYPE_CALENDAR = 1;
}
