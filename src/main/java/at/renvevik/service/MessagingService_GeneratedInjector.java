/*
 * Declares the injection entry point that fills in a MessagingService's injected members.
 */
package at.renvevik.service;

public interface MessagingService_GeneratedInjector {
  void injectMessagingService(MessagingService messagingService);
}
