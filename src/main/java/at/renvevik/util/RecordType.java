package at.renvevik.util;

/**
 * Applicable role for user.
 */
public enum RecordType {
  /**
   * Parent role.
   */
  PARENT,

  /**
   * Teacher role.
   */
  TEACHER
}
