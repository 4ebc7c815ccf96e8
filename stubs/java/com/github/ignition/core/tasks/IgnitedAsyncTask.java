// Stand-in for ignition (com.github.ignition): an AsyncTask tied to a context, whose work is run() and
// whose outcome goes to the onTask... hooks on the main thread.
package com.github.ignition.core.tasks;

import android.content.Context;
import android.os.AsyncTask;

public abstract class IgnitedAsyncTask<ContextT extends Context, ParameterT, ProgressT, ReturnT>
        extends AsyncTask<ParameterT, ProgressT, ReturnT> {

    private ContextT mContext;
    private Exception mError;

    /** The context the hooks get; null once none is connected. */
    public void connect(ContextT context) {
        mContext = context;
    }

    public ContextT getContext() {
        return mContext;
    }

    /** Does the work off the main thread; what it throws goes to onTaskFailed. */
    public abstract ReturnT run(ParameterT... params) throws Exception;

    /** Before run, on the main thread. */
    public boolean onTaskStarted(ContextT context) {
        return false;
    }

    /** After run, success or not, before onTaskSuccess / onTaskFailed. */
    public boolean onTaskCompleted(ContextT context, ReturnT result) {
        return false;
    }

    public boolean onTaskSuccess(ReturnT result) {
        return false;
    }

    /** Gets what run threw; returning true stops onTaskFailed(Exception) from being called too. */
    public boolean onTaskFailed(ContextT context, Exception error) {
        return false;
    }

    public boolean onTaskFailed(Exception error) {
        return false;
    }

    @Override
    protected void onPreExecute() {
        if (mContext != null) {
            onTaskStarted(mContext);
        }
    }

    @Override
    protected ReturnT doInBackground(ParameterT... params) {
        try {
            return run(params);
        } catch (Exception e) {
            mError = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(ReturnT result) {
        if (mContext != null) {
            onTaskCompleted(mContext, result);
        }
        if (mError == null) {
            onTaskSuccess(result);
        } else if (mContext == null || !onTaskFailed(mContext, mError)) {
            onTaskFailed(mError);
        }
    }
}
