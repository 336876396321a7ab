package com.valmenix.mypillbox.asynctask;

/**
 * Thread-based task. run() moves the status from PENDING to RUNNING, then to FINISHED or
 * CANCELLED, and calls the matching hooks.
 */
public abstract class BaseAsyncTask extends Thread
{
	public enum Status
	{
		PENDING,
		RUNNING,
		FINISHED,
		CANCELLED
	}
	
	public static final int ERROR_NONE = 0;
	public static final int ERROR_UNAVAILABLE_NETWORK = 1;
	public static final int ERROR_SERVICE_EXCEPTION = 2;
	public static final int ERROR_SERVICE_ERROR = 3;
	public static final int ERROR_SERVICE_DATA_ERROR = 4;
	
	protected volatile boolean mIsCancelled = false;
	protected String mIdentifier = null;
	protected int mErrorId = ERROR_NONE;
	protected String mErrorMessage = "";
	protected volatile Status mStatus = Status.PENDING;
	
	/**
	 * Sets the flag that run() checks between steps. A taskExecuteCode already under way keeps
	 * running unless it checks the flag itself.
	 */
	public void cancel()
	{
		// Calls super, not this: interrupt() calls cancel(), so this.interrupt() would recurse
		// forever.
		super.interrupt();
		this.mIsCancelled = true;
	}
	
	@Override
	public void interrupt()
	{
		this.cancel();
	}
	
	/**
	 * Override this method to implement a task execution on background.
	 */
	abstract protected void taskExecuteCode();
	
	/**
	 * This method can be overriden to implement behavior when the task starts execution
	 */
	protected void onTaskStarted()
	{
	}
	
	/**
	 * This method can be overriden to implement behavior when the task completes execution
	 */
	protected void onTaskCompleted()
	{
	}
	
	/**
	 * This method can be overriden to implement behavior when the task is cancelled
	 */
	protected void onTaskCancelled()
	{
	}

	/**
	 * This method can be overriden to implement behavior when some progress has 
	 * been done on the background thread 
	 */
	protected void onPostProgress()
	{
	}
	
	@Override
	public void run()
	{
		this.mStatus = Status.RUNNING;
		
		if (!this.mIsCancelled) 
		{
			this.onTaskStarted();
		}
		
		if (!this.mIsCancelled) 
		{
			this.taskExecuteCode();
		}
			
		// A cancel that arrives during taskExecuteCode still ends in CANCELLED, and
		// onTaskCompleted is not called.
		if (this.mIsCancelled)
		{
			this.mStatus = Status.CANCELLED;
			this.onTaskCancelled();
		}
		else
		{
			this.mStatus = Status.FINISHED;
			this.onTaskCompleted();
		}
	}
}
