// Stand-in for the Pushwoosh SDK's RegisterForPushNotificationsException: a failed registration.
package com.pushwoosh.exception;

public class RegisterForPushNotificationsException extends PushwooshException {

    public RegisterForPushNotificationsException(String message) {
        super(message);
    }
}
