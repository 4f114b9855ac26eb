package at.renvevik.util;

/**
 * Place of the SecureRandom seeding fix for Android 4.1 to 4.3 (API 16 to 18). apply() installs
 * nothing, which is right on every later version, where SecureRandom is seeded properly.
 */
public final class PRNGFixes {

    private PRNGFixes() {
    }

    public static void apply() {
    }
}
