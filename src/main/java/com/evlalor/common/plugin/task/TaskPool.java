/*
 * Base of the task pools. It holds the task list, an executor chosen by type and a count of free
 * run slots. addTask queues a task and calls startAvailableTasks, which hands queued tasks in list
 * order to the subclass's executeTask while slots remain and the pool is not paused. succeed, fail
 * and reportProgress reach onSuccess, onFail and onProgress here; these move the work to the main
 * thread unless the task is scheduled on UI, and the subclass decides what completion does.
 */
package com.evlalor.common.plugin.task;

import android.os.Handler;
import android.os.Looper;

import com.evlalor.common.plugin.listener.ListenerGroup;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class TaskPool
        extends ListenerGroup<TaskPoolListener>
{
    public static final int TASK_POOL_TYPE_SERIAL     = 0;
    public static final int TASK_POOL_TYPE_CONCURRENT = 1;
    public static final int TASK_POOL_TYPE_PERIODIC   = 2;
    
    protected int                 type;
    protected ArrayList<Task>     tasks = new ArrayList<Task>();
    protected ExecutorService     pool;
    private int                   concurrency;
    /**
     * This starts at concurrency and drops by one per started task. Subclasses may return slots on
     * completion, and cancelAllTasks resets it.
     */
    protected int                 remainingScheduleCount;
    private boolean               isPaused;
    /**
     * Shared concurrent pool, created on the first obtainConcurrent call.
     */
    private static NonRepeatableTaskPool concurrentTaskPool;
    
    protected TaskPool(int type) {
        // By-class mode means adding a second listener of the same class replaces the first.
        super(LISTENER_GROUP_MODE_BY_CLASS);
        this.type = type;
        if (type == TASK_POOL_TYPE_SERIAL)
        {
            pool = Executors.newSingleThreadExecutor();
            concurrency = 1;
        }
        else if (type == TASK_POOL_TYPE_CONCURRENT)
        {
            // The cached pool can add threads, but the count of 5 caps how many tasks run at once.
            pool = Executors.newCachedThreadPool();
            concurrency = 5;
        }
        else if (type == TASK_POOL_TYPE_PERIODIC)
        {
            pool = Executors.newSingleThreadScheduledExecutor();
            concurrency = 1;
        }
        // Example: a concurrent pool starts with 5 free slots, and serial and periodic pools start
        // with 1.
        remainingScheduleCount = concurrency;
    }
    
    public static NonRepeatableTaskPool createSerial()
    {
        return new NonRepeatableTaskPool(TASK_POOL_TYPE_SERIAL);
    }
    
    public static NonRepeatableTaskPool obtainConcurrent()
    {
       // Every caller gets the same pool, sharing its tasks, listeners and pause state.
       if (concurrentTaskPool == null) {
           concurrentTaskPool = new NonRepeatableTaskPool(TASK_POOL_TYPE_CONCURRENT);
       }
       return concurrentTaskPool;
    }
    
    public static PeriodicTaskPool createPeriodic()
    {
        return new PeriodicTaskPool();
    }
    
    public void addListener(TaskPoolListener listener)
    {
        super.addListener(listener);
    }
    
    public void removeListener(TaskPoolListener listener)
    {
        super.removeListener(listener);
    }
    
    public int getTaskCount()
    {
        return tasks.size();
    }
    
    protected void startAvailableTasks()
    {
        if (isPaused)
            return;
        // Example: in a concurrent pool with 7 queued tasks, the first five start and the other
        // two wait until completions return slots.
        while (remainingScheduleCount > 0)
        {
            Task task = findNextQueuedTask();
            if (task == null)
                return;
            // The slot is taken before executeTask, because a UI task may complete inline and
            // return its slot during the call.
            remainingScheduleCount -= 1;
            executeTask(task);
        }
    }
    
    public void onSuccess(final Task task)
    {
        // A UI task is taken to be on the main thread already, so completion runs synchronously
        // inside succeed.
        if (task.getScheduleOnUI())
        {
            onSuccessOnMainThread(task);
        }
        else
        {
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                public void run()
                {
                    onSuccessOnMainThread(task);
                }
            });
        }
    }
    
    protected abstract void onSuccessOnMainThread(Task task);
    
    public void onFail(final Task task)
    {
        if (task.getScheduleOnUI())
        {
            onFailOnMainThread(task);
        }
        else
        {
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                public void run()
                {
                    onFailOnMainThread(task);
                }
            });
        }
    }
    
    protected abstract void onFailOnMainThread(Task task);
    
    public void cancelAllTasks()
    {
        // Each Future is cancelled with interruption; UI tasks with no Future are only removed
        // from the list.
        for (Task task : tasks)
        {
            task.cancel();
        }
        if (tasks.size() > 0)
        {
            tasks.clear();
            // Listeners hear cleared only when something was actually removed.
            for (TaskPoolListener listener : super.getListeners())
            {
                listener.cleared(this);
            }
        }
        remainingScheduleCount = concurrency;
    }
    
    public void onProgress(final Task task, final double percent)
    {
        if (task.getScheduleOnUI())
        {
            onProgressOnMainThread(task, percent);
        }
        else
        {
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                public void run()
                {
                    onProgressOnMainThread(task, percent);
                }
            });
        }
    }
    
    private void onProgressOnMainThread(Task task, double percent)
    {
        for (TaskPoolListener listener : super.getListeners())
        {
            listener.onTaskProgress(this, task, percent);
        }
    }
    
    public void pause()
    {
        // Running tasks continue after pause; only new starts are held back until resume.
        isPaused = true;
    }
    
    public void resume()
    {
        isPaused = false;
        startAvailableTasks();
    }
    
    public void addTask(Task task)
    {
        // The owning pool is set first so the task can report back, and the QUEUED state makes
        // findNextQueuedTask pick it.
        task.setTaskPool(this);
        task.setState(Task.STATE_QUEUED);
        tasks.add(task);
        for (TaskPoolListener listener : super.getListeners())
        {
            listener.taskSubmitted(this, task);
        }
        startAvailableTasks();
    }
    
    private Task findNextQueuedTask()
    {
        // Running tasks stay in the list, so the scan goes by state; the earliest queued task
        // wins.
        for (Task task : tasks)
        {
            if (task.getState() == Task.STATE_QUEUED)
            {
                return task;
            }
        }
        return null;
    }
    
    protected abstract void executeTask(final Task task);
    
}
