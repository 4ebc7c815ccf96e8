/*
 * Tells PeriodicTaskPool whether a UI run should block its worker until it is resumed.
 */
package com.evlalor.common.plugin.task;

public interface IPeriodicTask
{
    public boolean getNeedPush();
}
