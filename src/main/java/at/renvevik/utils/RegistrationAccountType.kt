/*
 * Two registration account kinds; with no annotations, both libraries serialize them by constant
 * name.
 */
package at.renvevik.utils

enum class RegistrationAccountType {
    ADULT,
    STUDENT
}
