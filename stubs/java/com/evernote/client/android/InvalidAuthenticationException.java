/*
 * Stand-in for the Evernote Android SDK 1.1 (com.evernote.client.android): thrown when a session
 * operation needs a sign-in that is not there.
 */
package com.evernote.client.android;

public class InvalidAuthenticationException extends Exception {

    public InvalidAuthenticationException(String message) {
        super(message);
    }
}
