/*
 * App-wide constants: a click count, a registration address and the platform name.
 */
package at.renvevik.utils

const val CLICKS_TO_DEV = 10

const val REGISTER_SCHOOL_URL = "https://www.school-vendor.example/order/"

const val ANDROID_PLATFORM = "android"
