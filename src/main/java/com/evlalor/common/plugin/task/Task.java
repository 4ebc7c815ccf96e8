/*
 * Base unit of work for a TaskPool. execute does the work, and completion is reported by calling
 * succeed or fail, which forward to the owning pool. The pool sets the state and owner and stores
 * the Future that cancel uses; the onSucceed and onFail hooks run during completion.
 */
package com.evlalor.common.plugin.task;

import java.util.concurrent.Future;

public abstract class Task
{
    public static final int STATE_QUEUED    = 0;
    public static final int STATE_RUNNING   = 1;
    public static final int STATE_COMPLETED = 2;
    
    private int state;
    private Future<?> future;
    private Runnable successCallback;
    private Runnable failCallback;
    /**
     * It is set by addTask and cleared on completion in NonRepeatableTaskPool; calling succeed,
     * fail or reportProgress with no pool throws NullPointerException.
     */
    private TaskPool taskPool;
    /**
     * When true, the pool runs execute and completion on the calling thread instead of on the
     * executor or through a main-thread post.
     */
    private boolean scheduleOnUI;
    
    public int getState()
    {
        return state;
    }
    
    public void setState(int state)
    {
        this.state = state;
    }
    
    public boolean getScheduleOnUI()
    {
        return scheduleOnUI;
    }
    
    public void setScheduleOnUI(boolean scheduleOnUI)
    {
        this.scheduleOnUI = scheduleOnUI;
    }
    
    public Runnable getSuccessCallback()
    {
        return successCallback;
    }
    
    public void setSuccessCallback(Runnable successCallback)
    {
        this.successCallback = successCallback;
    }
    
    public Runnable getFailCallback()
    {
        return failCallback;
    }
    
    public void setFailCallback(Runnable failCallback)
    {
        this.failCallback = failCallback;
    }
    
    public Future<?> getFuture()
    {
        return future;
    }
    
    public void setFuture(Future<?> future)
    {
        this.future = future;
    }
    
    public void setTaskPool(TaskPool taskPool)
    {
        this.taskPool = taskPool;
    }
    
    public void succeed()
    {
        taskPool.onSuccess(this);
    }
    
    public void fail()
    {
        taskPool.onFail(this);
    }
    
    public void reportProgress(double percent)
    {
        taskPool.onProgress(this, percent);
    }
    
    public void cancel()
    {
        // A task with no Future, such as a UI task in NonRepeatableTaskPool, is not stopped by
        // this call.
        if (future != null)
            future.cancel(true);
    }
    
    /**
     * In NonRepeatableTaskPool a run that never reaches succeed or fail keeps its slot taken.
     */
    public abstract void execute();
    
    public void onSucceed()
    {
        
    }
    
    public void onFail()
    {
        
    }
}
