/*
 * Stand-in for the Evernote Android SDK 1.1 (com.evernote.client.android.EvernoteSession): the
 * Evernote sign-in, kept on this device.
 *
 * There is no Evernote service here: the account is the note store under the app's files dir
 * (see AsyncNoteStoreClient). authenticate signs in as Evernote's sign-in screen does when the
 * user agrees: it keeps an auth token and answers the activity with an activity result
 * (REQUEST_CODE_OAUTH, RESULT_OK). logOut forgets the token; the notes stay, as on a server.
 */
package com.evernote.client.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.UUID;

public class EvernoteSession {

    public static final int REQUEST_CODE_OAUTH = 14390;

    private static final String KEY_TOKEN = "auth_token";

    public enum EvernoteService {
        SANDBOX,
        PRODUCTION
    }

    private static EvernoteSession sInstance;

    private final Context mContext;
    private final SharedPreferences mPrefs;

    private EvernoteSession(Context context) {
        mContext = context.getApplicationContext();
        mPrefs = mContext.getSharedPreferences("evernote_session", Context.MODE_PRIVATE);
    }

    public static synchronized EvernoteSession getInstance(Context context, String consumerKey, String consumerSecret,
                                                           EvernoteService service, boolean supportAppLinkedNotebooks) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new EvernoteSession(context);
        }
        return sInstance;
    }

    public boolean isLoggedIn() {
        return mPrefs.getString(KEY_TOKEN, null) != null;
    }

    public void authenticate(final Activity activity) {
        mPrefs.edit().putString(KEY_TOKEN, UUID.randomUUID().toString()).apply();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity.isDestroyed()) {
                    return;
                }
                try {
                    Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onResult.setAccessible(true);
                    onResult.invoke(activity, REQUEST_CODE_OAUTH, Activity.RESULT_OK, new Intent());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    public ClientFactory getClientFactory() {
        return new ClientFactory(this, mContext);
    }

    public void logOut(Context context) throws InvalidAuthenticationException {
        if (!isLoggedIn()) {
            throw new InvalidAuthenticationException("not signed in to Evernote");
        }
        mPrefs.edit().remove(KEY_TOKEN).apply();
    }
}
