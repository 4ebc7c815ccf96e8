/*
 * Task that runs a given Runnable. With autoComplete set it reports success once the Runnable
 * returns normally; otherwise the Runnable must call succeed or fail itself.
 */
package com.evlalor.common.plugin.task;

public class RunnableTask
        extends Task
{
    private boolean autoComplete;
    private Runnable runnable;
    
    public RunnableTask(Runnable runnable)
    {
        this.runnable = runnable;
    }
    
    public void setAutoComplete(boolean autoComplete)
    {
        this.autoComplete = autoComplete;
    }
    
    @Override
    public void execute()
    {
        runnable.run();
        if (autoComplete)
        {
            succeed();
        }
    }
    
}
