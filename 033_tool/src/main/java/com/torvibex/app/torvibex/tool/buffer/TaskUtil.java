package com.torvibex.app.torvibex.tool.buffer;

import com.torvibex.tool.message.Message;
import com.torvibex.tool.task.Task;
import com.torvibex.tool.task.TaskManager;

import java.util.List;

/**
 * TaskUtil stores methods useable for handling Task implementations
 */
public class TaskUtil {
	
	/**
	 * MODULE label for messages
	 */
	protected static final String MODULE="TaskUtil";

	/**
	 * Execute all provided tasks in a different thread.
	 * @param tasks
	 * @param wait
	 * @param listener
	 */
	public static void runAsync(final List<Task> tasks, final boolean wait, final Listener listener) {
		// Returns at once, and the tasks run on a new thread. Listener callbacks happen on that
		// thread, and listener must be non-null.
		Runnable task=new Runnable(){
			@Override
			public void run() {
				try {
					listener.tasksExecuting(tasks);
					TaskManager.run("Buffer task", tasks, wait);
					listener.tasksExecuted(tasks);
					}
				catch(Exception e){
					Message.printError(MODULE, e, "Error while executing tasks!");
					}
				}
			};
		Thread thread=new Thread(task);
		thread.start();
		}
	
	
	
	
	
	/**
	 * Listener for possible callbacks on the task execution
	 */
	public static interface Listener{
		/**
		 * This method is called when tasks are executed.
		 * @param tasks
		 */
		public void tasksExecuting(List<Task> tasks);
		/**
		 * This method is called when tasks have been executed.
		 * @param tasks
		 */
		public void tasksExecuted(List<Task> tasks);
		
		
		
		
		
		
		}
	
	
	}
