/*
 * Runs each queued task once: inline on the starting thread when it is scheduled on UI, otherwise
 * on the executor. On completion the pool returns a slot, drops the task, and runs its hook,
 * callback and listeners. It then starts more queued tasks, except that a failure in a serial pool
 * cancels everything still listed.
 */
package com.evlalor.common.plugin.task;

public class NonRepeatableTaskPool
        extends TaskPool
{
    
    /**
     * Instances come from TaskPool.createSerial and obtainConcurrent.
     */
    protected NonRepeatableTaskPool(int type)
    {
        super(type);
    }
    
    protected void executeTask(final Task task)
    {
        task.setState(Task.STATE_RUNNING);
        for (TaskPoolListener listener : super.getListeners())
        {
            listener.taskStarted(this, task);
        }
        if (task.getScheduleOnUI())
        {
            // This runs synchronously inside startAvailableTasks, so a succeed called from execute
            // completes the task before this call returns.
            task.execute();
        }
        else
        {
            // The stored Future lets Task.cancel interrupt the run.
            task.setFuture(pool.submit(new Runnable()
            {
                public void run()
                {
                    task.execute();
                }
            }));
        }
    }
    
    protected void onSuccessOnMainThread(Task task)
    {
        // Returns the slot taken in startAvailableTasks before the next start is attempted.
        remainingScheduleCount += 1;
        task.setTaskPool(null);
        tasks.remove(task);
        task.onSucceed();
        if (task.getSuccessCallback() != null)
        {
            task.getSuccessCallback().run();
        }
        for (TaskPoolListener listener : super.getListeners())
        {
            listener.taskSucceeded(this, task);
            // The size is checked inside the loop, so each listener gets lastTaskCompleted right
            // after taskSucceeded when no tasks remain.
            if (tasks.size() == 0)
            {
                listener.lastTaskCompleted(this);
            }
        }
        // The task is already out of the list, so this state is not seen by findNextQueuedTask.
        task.setState(Task.STATE_COMPLETED);
        startAvailableTasks();
    }
    
    protected void onFailOnMainThread(Task task)
    {
        remainingScheduleCount += 1;
        task.setTaskPool(null);
        tasks.remove(task);
        task.onFail();
        if (task.getFailCallback() != null)
        {
            task.getFailCallback().run();
        }
        for (TaskPoolListener listener : super.getListeners())
        {
            listener.taskFailed(this, task);
            if (tasks.size() == 0)
            {
                listener.lastTaskCompleted(this);
            }
        }
        task.setState(Task.STATE_COMPLETED);
        // Serial example: with tasks A, B and C, if A fails then B and C are cancelled and cleared
        // instead of run, and the slots reset to 1.
        if (super.type == TASK_POOL_TYPE_SERIAL)
        {
            cancelAllTasks();
        }
        else
        {
            startAvailableTasks();
        }
    }
    
}
