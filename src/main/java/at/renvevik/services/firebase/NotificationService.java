/*
 * Contract for each push type: a create path that builds and posts a notification, and an update
 * path that re-syncs data.
 */
package at.renvevik.services.firebase;

import at.renvevik.dto.MessagePushDto;

public interface NotificationService {

    void proceedCreatePushAction(MessagePushDto messagePushDto);
    void proceedUpdatePushAction();

    void synchronize();
    void synchronizeUpdate();

    void initializePushNotification(MessagePushDto messagePushDto);

    void createIntent();
}
