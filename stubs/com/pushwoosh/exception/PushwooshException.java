// Stand-in for the Pushwoosh SDK's PushwooshException: a failed SDK call.
package com.pushwoosh.exception;

public class PushwooshException extends Exception {

    public PushwooshException(String message) {
        super(message);
    }
}
