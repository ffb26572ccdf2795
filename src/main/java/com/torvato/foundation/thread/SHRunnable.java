package com.torvato.foundation.thread;

/**
 * The work of an SHTask; result is the task's obj when it runs.
 */
public interface SHRunnable {
	public void run(Object result);
}
