package com.torvato.foundation.thread;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A queued request: a runnable plus the value (obj) it is run with. Each task gets its own id; the name is
 * empty until set.
 */
public class SHTask {
	private static final AtomicLong _nextId = new AtomicLong(1);

	private final long _id = _nextId.getAndIncrement();
	private String _name = "";
	private SHRunnable _runnable = null;
	/**
	 * Set by whoever queues the task before it runs; handed to the runnable.
	 */
	public Object obj = null;

	public long getId() {
		return _id;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public void setRunnable(SHRunnable runnable) {
		_runnable = runnable;
	}

	/**
	 * Runs the runnable with obj on the calling thread.
	 */
	public void execute() {
		if (_runnable != null) {
			_runnable.run(obj);
		}
	}
}
