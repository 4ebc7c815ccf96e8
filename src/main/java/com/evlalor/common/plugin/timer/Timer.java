/*
 * Runs one Runnable repeatedly through a periodic task pool owned by this Timer. The interval goes
 * straight to the pool, but the runnable and the UI-thread and push flags are read only when
 * start() wraps them into a task, so set them before starting; stop() cancels every task in the
 * pool.
 */
package com.evlalor.common.plugin.timer;

import com.evlalor.common.plugin.task.PeriodicRunnableTask;
import com.evlalor.common.plugin.task.PeriodicTaskPool;
import com.evlalor.common.plugin.task.TaskPool;

public class Timer {

	private PeriodicTaskPool taskPool = TaskPool.createPeriodic();

	private Runnable runnable;
	private boolean runsOnUIThread;
	private boolean needPush;

	public void setIntervalInSeconds(double seconds) {
		taskPool.setIntervalInSeconds(seconds);
	}

	public Runnable getRunnable() {
		return runnable;
	}

	public void setRunnable(Runnable runnable) {
		this.runnable = runnable;
	}

	public void setRunsOnUIThread(boolean runsOnUIThread) {
		this.runsOnUIThread = runsOnUIThread;
	}

	public void setNeedPush(boolean needPush){
		this.needPush = needPush;
	}

	/**
	 * Each call adds one more task, so two starts without a stop leave two tasks in the pool.
	 */
	public void start() {
		PeriodicRunnableTask runnableTask = new PeriodicRunnableTask(runnable);
		runnableTask.setScheduleOnUI(runsOnUIThread);
		runnableTask.setAutoComplete(true);
		runnableTask.setNeedPush(needPush);
		taskPool.addTask(runnableTask);
	}
	
	public void stop(){
		taskPool.cancelAllTasks();
	}
	
	public void notifyCurrentExecutionCompleted(){
		taskPool.resumeWorkingThread();
	}

}
