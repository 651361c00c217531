package com.belnotix.commons.notifications;

/**
 * Result of registering or unregistering the device for push notifications.
 */
public interface NotificationRegistrationListener {
    /**
     * Off Android this is called at once from the registering call.
     */
    void onSuccess();

    void onError();

    void onCancel();
}
