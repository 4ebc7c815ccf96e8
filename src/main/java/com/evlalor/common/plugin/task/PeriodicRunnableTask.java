/*
 * A RunnableTask whose needPush flag, false by default, tells PeriodicTaskPool whether to hold its
 * worker after each UI run until resumeWorkingThread.
 */
package com.evlalor.common.plugin.task;

public class PeriodicRunnableTask
        extends RunnableTask
        implements IPeriodicTask
{
    private boolean needPush;
    
    public PeriodicRunnableTask(Runnable runnable)
    {
        super(runnable);
    }
    
    @Override
    public boolean getNeedPush()
    {
        return needPush;
    }
    
    public void setNeedPush(boolean needPush)
    {
        this.needPush = needPush;
    }
}
