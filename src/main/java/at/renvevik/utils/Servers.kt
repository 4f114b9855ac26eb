/*
 * Auth host base addresses, one per environment, read through host.
 */
package at.renvevik.utils

enum class Servers(val host: String) {
    PROD("https://auth.school-vendor.example"),
    UAT("https://auth.test.school-vendor.example"),
    DEV("https://auth.dev.school-vendor.example")
}
