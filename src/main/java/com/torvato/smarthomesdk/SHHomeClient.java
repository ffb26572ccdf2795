/*
 * Base client that reaches a remote host through a port forward on a data channel and runs queued
 * requests once the connection outcome is known. Callers queue an SHTask through
 * executeAsyncWithTaskName or executeAsyncWithTaskId. connectAndRunTask then either connects at
 * once, if the channel is up, or asks the channel to connect and lets the broadcast receiver
 * finish when the state notification arrives. startWithDataChannelState opens the forward to
 * _ipaddress:_port and calls the subclass's connectClient. runTasks then gives each queued task
 * the Boolean outcome and runs it on a three-thread pool. _connectLocker guards the address, port
 * and local port, and _taskList is locked on itself.
 */
package com.torvato.smarthomesdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.util.Log;

import com.torvato.foundation.SHContext;
import com.torvato.foundation.shdt.IDataChannelListener;
import com.torvato.foundation.shdt.SHDataChannel;
import com.torvato.foundation.thread.SHRunnable;
import com.torvato.foundation.thread.SHTask;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import junit.framework.Assert;

public class SHHomeClient extends SHContext{
	
	/**
	 * Set true only when connectClient returns 0; cleared on a failed connect or on disconnect.
	 */
	protected boolean _connected 	= false;
	protected String _ipaddress 	= "127.0.0.1";
	protected int _port 			= -1;
	/**
	 * -1 while no port forward is open; set from the forward result and reset by disconnect.
	 */
	protected int _localPort 		= -1;
	/**
	 * Used only as a lock object for _ipaddress, _port and _localPort.
	 */
	private SHContext _connectLocker= new SHContext();
	/**
	 * Requests waiting for a connection outcome; the add methods keep at most one task per name or
	 * per id.
	 */
	private ArrayList<SHTask> _taskList					= new ArrayList<SHTask>();
	/**
	 * Runs at most three queued tasks at once; clearTask swaps in a new pool.
	 */
	private ExecutorService _limitedTaskExecutor		= null;
	private Context _context						= null;
	private SHDataChannel _dataChannel 				= null;
	/**
	 * Acts only on state broadcasts whose tokenId matches this client's channel. A connected state
	 * starts the forward and the client, any other state tears both down, and in either case the
	 * pending tasks receive the outcome.
	 */
	private BroadcastReceiver _dataChannelStateBroadcastReceiver 	= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	
        	String tokenId = intent.getStringExtra("tokenId");
        	if(tokenId.equals(_dataChannel.getTokenId())) {
        		
        		int state = intent.getIntExtra("state", 0); 			
    			// The subclass hook sees each matching state before this class connects or
    			// disconnects.
    			dataChannelStateDidChanged(state);
                Log.i("SDK", "_dataChannelStateBroadcastReceiver="+state);
        		
    			boolean success = false;
            	// 2: data channel connected
            	if(state == IDataChannelListener.SHDT_CONNECT_STATE_CONNECTED) {
            		
                    success = startWithDataChannelState(state);
            	}
            	else {
                
            		// Stops the forward and the subclass client; success stays false, so pending
            		// tasks are answered with false.
            		disconnect();
            	}

            	// Pending tasks are drained on each matching broadcast, so a request queued while
            	// connecting is answered once and then removed.
            	runTasks(success);
        	}
        }
    };
		
	/**
	 * context is kept for registering and unregistering the receiver.
	 */
	public SHHomeClient(Context context) {
    			
		Assert.assertTrue("context can't be null", context != null);

		_context = context;
		_limitedTaskExecutor = Executors.newFixedThreadPool(3);
	}
	
	/**
	 * Subclasses open their native client here; 0 means connected and any other value is a
	 * failure. The base version fails its assertion.
	 */
	protected int connectClient() {
		
		Assert.assertTrue("subclass must implements connectClient", false);
		return -1;
	}
	
	/**
	 * Subclass hook to close the native client, called by disconnect after the forward is stopped.
	 */
	protected void disconnectClient() {
		
		Assert.assertTrue("subclass must implements disconnectClient", false);
	}
	
	/**
	 * Optional hook that receives each matching channel state.
	 */
	protected void dataChannelStateDidChanged(int state) {
		
	}	
	
	protected void clear() {

		clearTask();
	}
	
	protected void clearTask() {
	
		// The old executor finishes the tasks it holds; a fresh one takes the tasks queued after
		// clear(), so a client can be started again.
		_limitedTaskExecutor.shutdown();
		_limitedTaskExecutor = Executors.newFixedThreadPool(3);
		// Tasks still queued are dropped without running, so their listeners are not called.
		synchronized (_taskList) {
			
			_taskList.clear();
		}
	}
	
	/**
	 * Records the target under the lock, then connects at once if the channel is up, or else asks
	 * the channel to connect and leaves the tasks for the receiver. Without a channel, the tasks
	 * run at once with false.
	 */
	private void connectAndRunTask(String ip, int port) {

		//run according state		
		synchronized (_connectLocker) {
			
			_ipaddress = ip;
			_port = port;
		}
		Log.i("SDK", "======connectAndRunTask,ip="+ip+":port="+port);
		if(_dataChannel != null) {

			int state = _dataChannel.getConnectState();
			Log.i("SDK", "======state="+state);
	    	if(state == IDataChannelListener.SHDT_CONNECT_STATE_CONNECTED) {

	            // An open forward is reused, because startWithDataChannelState forwards only while
	            // _localPort is -1.
	            boolean success = startWithDataChannelState(state);
	        	runTasks(success);
	    	}
	    	else {

	    		
	    		// The outcome arrives later through the state broadcast, whose receiver runs the
	    		// queued tasks.
	    		_dataChannel.connect(10000);
	    	}
		}
		else {

        	runTasks(false);
		}		
	}
	/**
	 * dataChannel must be non-null. Registers for the channel's broadcasts and tries to start at
	 * once if the channel is already connected. Tasks queued earlier are not run by this call.
	 */
	public void start(SHDataChannel dataChannel) {

		Assert.assertTrue("dataChannel can't be null", dataChannel != null);
		_dataChannel = dataChannel;
		
		_context.registerReceiver(_dataChannelStateBroadcastReceiver, new IntentFilter("com.torvato.foundation.shdt.DCNotification"));

		//start with curr state
		int state = _dataChannel.getConnectState();
		startWithDataChannelState(state);
	}
	
	/**
	 * Drops pending tasks and closes the forward and the client. The receiver is unregistered only
	 * if start has set a channel.
	 */
	public void stop() {
		
		clear();
		
		disconnect();
		if(_dataChannel != null) {
		
			_context.unregisterReceiver(_dataChannelStateBroadcastReceiver);
		}
	}
	
	/**
	 * Replaces a queued task of the same name (compared with equals), so only the newest request
	 * per name stays and the replaced one is dropped uncalled. The break right after remove ends
	 * the for-each before it steps over the changed list.
	 */
	protected void addRequestTaskWithName(SHTask task) {

		Assert.assertTrue("task.name cannot be null", task.getName()!=null);
		
		synchronized (_taskList) {
			for(SHTask aTask:_taskList) {
				
				if(aTask.getName().equals(task.getName())){
					
					_taskList.remove(aTask);
					break;
				}
			}
			
			_taskList.add(task);
		}
	}
	/**
	 * Same replacement rule, matching on getId() with ==.
	 */
	protected void addRequestTaskWithId(SHTask task) {

		Log.i("SDK", "addRequestTaskWithId");
		synchronized (_taskList) {
			
			for(SHTask aTask:_taskList) {
				
				if(aTask.getId() == task.getId()){
					
					_taskList.remove(aTask);
					break;
				}
			}
			_taskList.add(task);
		}
		Log.i("SDK", "addRequestTaskWithId end");
	}

	/**
	 * Names are compared with ==, so only the same String instance matches, unlike the equals
	 * check in addRequestTaskWithName.
	 */
	protected void removeRequestTaskForName(String name) {
		
		synchronized (_taskList) {
			for(SHTask aTask:_taskList) {
				
				if(aTask.getName() == name){
					
					_taskList.remove(aTask);
					break;
				}
			}			
		}
	}
	
	/**
	 * Stores the outcome as a Boolean in each task's obj, submits each task as its own AsyncTask
	 * on the limited pool, and then empties the list. Adds made meanwhile wait on the lock.
	 */
	private void runTasks(boolean success) {

		synchronized (_taskList) {

			for (SHTask task : _taskList) {
				
				SHHomeClientTask runTask = new SHHomeClientTask();	
				task.obj = new Boolean(success);
				runTask.executeOnExecutor(_limitedTaskExecutor, task);
			}
			_taskList.clear();
		}
	}
	
	/**
	 * Returns true only when the state is connected, a forward exists or opens with ret 0, and
	 * connectClient returns 0. Example: _localPort is -1 and the forward yields 50000, so
	 * _localPort becomes 50000 and connect runs.
	 */
	private boolean startWithDataChannelState(int state) {
		
		boolean success = false;
		if(state == IDataChannelListener.SHDT_CONNECT_STATE_CONNECTED) {
				
			int ret = 0;
			synchronized (_connectLocker) {
							
				if(_localPort == -1) {
						
					int[] localPort = new int[1];
					// The data channel fills localPort[0] with the local end of the forward to
					// _ipaddress:_port; a failed forward leaves none (-1).
					ret = _dataChannel.startPortForward(_ipaddress, _port, localPort);
					_localPort = (ret == 0) ? localPort[0] : -1;
				}
			}
			
			// When a forward is already open, ret stays 0, so the existing _localPort is used.
			if ((ret == 0) && (_localPort != -1)){
				
				success = connect("127.0.0.1", _localPort);
			}
			else {

				Log.w("SHHomeClient", "startPortForward fail!!!");
			}
		}	
		
		return success; 
	}
	
	/**
	 * success follows connectClient: 0 gives true and sets _connected, any other value gives false
	 * and clears it.
	 */
	private boolean connect(String ip, int port) {
		
		boolean success = true;
		int start_ret = connectClient();
		if(start_ret == 0) {
		
			success 	= true;
			_connected 	= true;
		}
		else {
			
			success 	= false;
			_connected 	= false;
		}	
		
		return  success;
	}

	/**
	 * Resets _localPort so the next connect opens a fresh forward. The subclass client is closed
	 * after the lock is released.
	 */
	private void disconnect() {

		synchronized (_connectLocker) {	
		
			int localPort = _localPort;
			if(localPort != -1) {
				
				_dataChannel.stopPortForward(localPort);
				Log.i("SDK", "stopPortForward");
			}
			_localPort = -1;
			_connected = false;			
		}

		disconnectClient();
	}
	
    /**
     * Told whether the connect step succeeded before a queued request does its work.
     */
    protected interface SHConnectListener {
    	void onResult(boolean isConnected);
    }

    /**
     * Queues the request by name, replacing an older request of the same name, then starts the
     * connect step. The listener gets the outcome from the task run on the pool.
     */
    public void executeAsyncWithTaskName(String taskName, final SHConnectListener listener) {

    	Assert.assertTrue("taskName can't be null", taskName != null);
        SHTask task = new SHTask();
        task.setName(taskName);
        
        task.setRunnable(new SHRunnable() {
			
			@Override
			public void run(Object result) {

				boolean isConnected = ((Boolean)result).booleanValue();
				if(listener != null) {
					
					listener.onResult(isConnected);
				}
			}
		});
        addRequestTaskWithName(task);
        
        connectAndRunTask(_ipaddress, _port);
    }
    
    /**
     * Same flow, but the task is matched by id; the async calls in SHHostManagement use this form.
     */
    public void executeAsyncWithTaskId(final SHConnectListener listener) {

    	Log.i("SDK", "executeAsyncWithTaskId");
        SHTask task = new SHTask();
        task.setRunnable(new SHRunnable() {
			
			@Override
			public void run(Object result) {

				boolean isConnected = ((Boolean)result).booleanValue();
				if(listener != null) {
					
					listener.onResult(isConnected);
				}
			}
		});
        addRequestTaskWithId(task);
        
        connectAndRunTask(_ipaddress, _port);
    	
    }
    /**
     * Runs a single SHTask on the executor it is launched with; it returns no value and overrides
     * nothing that posts back.
     */
    private class SHHomeClientTask extends AsyncTask<SHTask, Void, Integer> {
    	
		@Override
		protected Integer doInBackground(SHTask... params) {
        
			if(params[0] != null) {

				params[0].execute();	
			}

			return null;
		}
		   
    }    
}
