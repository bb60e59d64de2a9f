/*
 * Contract to run a task at a given time or cancel it, each returning a boolean.
 */
package ams.gelato.client;

import java.util.Date;

public interface ITaskScheduler {
	public interface ITask
	{
		public void runTask();
	}
	
	public boolean RunTaskAtTime(ITask task, Date scheduledTime); 
	public boolean CancelRunTask(ITask task); 
}
