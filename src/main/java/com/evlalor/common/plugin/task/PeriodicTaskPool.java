/*
 * Repeats each started task with a fixed delay on a single scheduled thread. Tasks scheduled on UI
 * are posted to the main looper; when needPush is set, the worker then waits on syncObj until
 * resumeWorkingThread, so the next delay starts only after the resume. Success and failure only
 * notify: the task stays in tasks, keeps repeating and holds its slot.
 */
package com.evlalor.common.plugin.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PeriodicTaskPool
        extends TaskPool
{
    
    /**
     * This is the gap between the end of one run and the start of the next; it is read when a task
     * starts, so set it before addTask.
     */
    private double intervalInSceonds;
    private Object syncObj = new Object();
    private boolean resumed;
    
    protected PeriodicTaskPool()
    {
        super(TASK_POOL_TYPE_PERIODIC);
    }
    
    public void setIntervalInSeconds(double intervalInSceonds)
    {
        this.intervalInSceonds = intervalInSceonds;
    }
    
    @Override
    protected void executeTask(final Task task)
    {
        task.setState(Task.STATE_RUNNING);
        for (TaskPoolListener listener : super.getListeners())
        {
            listener.taskStarted(this, task);
        }
        // The first run starts at once. For example, 1.5 seconds gives 1500 ms; parts of a
        // millisecond are truncated, and a result of 0 makes scheduleWithFixedDelay throw
        // IllegalArgumentException.
        task.setFuture(((ScheduledExecutorService) pool).scheduleWithFixedDelay(
                new Runnable()
                {
                    public void run()
                    {
                        // A UI task in this pool must implement IPeriodicTask, or the cast below
                        // throws ClassCastException.
                        if (task.getScheduleOnUI())
                        {
                            synchronized (syncObj)
                            {
                                // The flag is reset before posting, so a resume left from an
                                // earlier run cannot let this run pass.
                                resumed = false;
                            }
                            new Handler(Looper.getMainLooper()).post(new Runnable()
                            {
                                public void run()
                                {
                                    task.execute();
                                }
                            });
                            // Block the worker until resumeWorkingThread() is called
                            if (((IPeriodicTask) task).getNeedPush())
                            {
                                suspendThread();
                            }
                        }
                        else
                        {
                            // A non-UI task runs on the worker itself, and the next delay counts
                            // from when execute returns.
                            task.execute();
                        }
                    }
                },
                0,
                (int) (intervalInSceonds * 1000),
                TimeUnit.MILLISECONDS));
    }
    
    private void suspendThread()
    {
        synchronized (syncObj)
        {
            try
            {
                // The loop rechecks the flag, so a spurious wakeup does not end the wait.
                while (!resumed)
                {
                    syncObj.wait();
                }
            }
            catch (InterruptedException e)
            {
                // An interrupt, such as future.cancel(true) from Task.cancel, ends the wait and
                // lets the run return.
                e.printStackTrace();
            }
        }
    }
    
    public void resumeWorkingThread()
    {
        synchronized (syncObj)
        {
            // Wakes only one waiter; a call made before the worker waits is kept until it waits.
            resumed = true;
            syncObj.notify();
        }
    }
    
    @Override
    protected void onSuccessOnMainThread(Task task)
    {
        // Nothing is removed and no slot is returned, so the schedule keeps repeating after a
        // success.
        task.onSucceed();
        if (task.getSuccessCallback() != null)
        {
            task.getSuccessCallback().run();
        }
        for (TaskPoolListener listener : super.getListeners())
        {
            listener.taskSucceeded(this, task);
        }
    }
    
    @Override
    protected void onFailOnMainThread(Task task)
    {
        task.onFail();
        if (task.getFailCallback() != null)
        {
            task.getFailCallback().run();
        }
        for (TaskPoolListener listener : super.getListeners())
        {
            listener.taskFailed(this, task);
        }
    }
    
}
