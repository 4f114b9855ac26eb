/*
 * Picks the app's locale from the language and kindergarten flag stored in the app Configuration,
 * then applies it as the JVM default and to the context's resources. setNewLanguage only writes
 * the language key, so a new choice takes effect only once updateApplicationLocalization runs
 * afterwards. With the flag set, each language, or failing that the system language, gets its own
 * kindergarten country code; otherwise unmatched values keep the current default locale.
 */
package at.renvevik.util

import android.content.Context
import at.renvevik.core.Configuration
import java.util.Locale

class Localizer {

    companion object {

        const val LANGUAGE_DEUTSCH = "de"
        const val LANGUAGE_AUSTRIAN = "at"
        const val LANGUAGE_ENGLISH = "en"
        const val LANGUAGE_TURKISH = "tr"

        /**
         * Only the kindergarten branch uses these country codes, so the same stored language
         * yields a different locale there.
         */
        private const val AUSTRIAN_KINDERGARTEN = "AK"
        private const val ENGLISH_KINDERGARTEN = "EK"
        private const val DEUTSCH_KINDERGARTEN = "GK"
        private const val TURKISH_KINDERGARTEN = ""

        private const val AUSTRIAN_DEFAULT = "AT"
        private const val ENGLISH_DEFAULT = ""
        private const val DEUTSCH_DEFAULT = ""
        private const val TURKISH_DEFAULT = ""

        private const val KEY_APPLICATION_LANGUAGE = "application_language"

        fun updateApplicationLocalization(
            appConfig: Configuration,
            baseContext: Context
        ) {
            /**
            This method will update the locale of the application depending on the users set preferences
             */
            val newLocale: Locale
            // The flag is compared with the string "true", so any other stored value takes the
            // normal branch. Example: stored "at" with the flag set gives Locale("de", "AK");
            // without it, Locale("de", "AT").
            if (appConfig["is_kindergarten"] == "true") {
                newLocale = when (appConfig[KEY_APPLICATION_LANGUAGE]) {
                    LANGUAGE_AUSTRIAN -> Locale(LANGUAGE_DEUTSCH, AUSTRIAN_KINDERGARTEN)
                    LANGUAGE_DEUTSCH -> Locale(LANGUAGE_DEUTSCH, DEUTSCH_KINDERGARTEN)
                    LANGUAGE_ENGLISH -> Locale(LANGUAGE_ENGLISH, ENGLISH_KINDERGARTEN)
                    LANGUAGE_TURKISH -> Locale(LANGUAGE_TURKISH, TURKISH_KINDERGARTEN)
                    else -> getSystemKindergartenLanguage()
                }
            } else {
                newLocale = when (appConfig[KEY_APPLICATION_LANGUAGE]) {
                    LANGUAGE_AUSTRIAN -> Locale(LANGUAGE_DEUTSCH, AUSTRIAN_DEFAULT)
                    LANGUAGE_DEUTSCH -> Locale(LANGUAGE_DEUTSCH, DEUTSCH_DEFAULT)
                    LANGUAGE_ENGLISH -> Locale(LANGUAGE_ENGLISH, ENGLISH_DEFAULT)
                    LANGUAGE_TURKISH -> Locale(LANGUAGE_TURKISH, TURKISH_DEFAULT)
                    else -> Locale.getDefault()
                }
            }

            // Because the default is set here, a later call with an unmatched stored language
            // falls back to the locale chosen now, not the device's original one.
            Locale.setDefault(newLocale)
            val res = baseContext.resources
            val config = res.configuration
            config.setLocale(newLocale)
            res.updateConfiguration(config, res.displayMetrics)
        }

        fun setNewLanguage(
            newLanguage: String,
            appConfig: Configuration
        ) {

            appConfig.put(KEY_APPLICATION_LANGUAGE, newLanguage)
        }

        private fun getSystemKindergartenLanguage(): Locale {
            // Any system language not listed ends up as German with the kindergarten code.
            return when (Locale.getDefault().language) {
                LANGUAGE_AUSTRIAN -> Locale(LANGUAGE_DEUTSCH, AUSTRIAN_KINDERGARTEN)
                LANGUAGE_DEUTSCH -> Locale(LANGUAGE_DEUTSCH, DEUTSCH_KINDERGARTEN)
                LANGUAGE_ENGLISH -> Locale(LANGUAGE_ENGLISH, ENGLISH_KINDERGARTEN)
                LANGUAGE_TURKISH -> Locale(LANGUAGE_TURKISH, TURKISH_KINDERGARTEN)
                else -> Locale(LANGUAGE_DEUTSCH, DEUTSCH_KINDERGARTEN)
            }
        }
    }
}
