/*
 * Stand-in for the Evernote Android SDK 1.1 (com.evernote.client.android): the answer to an
 * AsyncNoteStoreClient call, delivered on the main thread.
 */
package com.evernote.client.android;

public abstract class OnClientCallback<T> {

    public abstract void onSuccess(T data);

    public abstract void onException(Exception exception);
}
