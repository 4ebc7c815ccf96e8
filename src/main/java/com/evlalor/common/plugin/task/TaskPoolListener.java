/*
 * Callbacks a TaskPool sends when tasks are submitted, started, progress, succeed or fail, when
 * its list is cleared, and when its last task completes.
 */
package com.evlalor.common.plugin.task;

public interface TaskPoolListener
{
    public void taskSubmitted(TaskPool pool, Task task);
    
    public void cleared(TaskPool pool);
    
    public void taskStarted(TaskPool pool, Task task);
    
    public void taskSucceeded(TaskPool pool, Task task);
    
    public void taskFailed(TaskPool pool, Task task);
    
    public void lastTaskCompleted(TaskPool pool);
    
    /**
     * Progress is reported on the main thread unless the task is scheduled on UI.
     */
    public void onTaskProgress(TaskPool pool, Task task, double percent);
}
