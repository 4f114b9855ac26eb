/*
 * Marks a Hilt entry point class with no body, so all its behaviour comes from the
 * Hilt_MessagingService base.
 */
package at.renvevik.service

import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class MessagingService : Hilt_MessagingService()
