/*
 * Stand-in for the Evernote Android SDK 1.1 (com.evernote.client.android): makes note store clients
 * for the signed-in session.
 */
package com.evernote.client.android;

import android.content.Context;

import com.evernote.thrift.transport.TTransportException;

public class ClientFactory {

    private final EvernoteSession mSession;
    private final Context mContext;

    ClientFactory(EvernoteSession session, Context context) {
        mSession = session;
        mContext = context;
    }

    /** Fails as a transport without a session would, when nobody is signed in. */
    public AsyncNoteStoreClient createNoteStoreClient() throws TTransportException {
        if (!mSession.isLoggedIn()) {
            throw new TTransportException(TTransportException.NOT_OPEN, "not signed in to Evernote");
        }
        return new AsyncNoteStoreClient(mContext);
    }
}
