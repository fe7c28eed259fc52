package com.torvibex.orbitx.uif.resourcebrowser.resource;

import com.torvibex.tool.counter.Counter;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Refreshes filesystem properties of resources, each on its own thread, and uses one monitor
 * thread to report the results on the Swing event thread.
 */
public class ResourceListRefresh
{
	public static final String MODULE = "ResourceListRefresh";

	private static Object lock = new Object();
	private static ResourceListRefresh instance;

	private MonitorTask monitor;
	private static Counter counter = new Counter(1, 1);

// Constructors

	private ResourceListRefresh()
	{
		// Create the monitor task
		monitor = new MonitorTask(1000L);
	}

// Singleton access

	public static ResourceListRefresh getInstance()
	{
		// The instance is created under a lock, so concurrent first callers share one instance and
		// one monitor.
		synchronized (lock)
		{
			if (instance == null)
			{
				// Create the singleton
				instance = new ResourceListRefresh();
			}
		}

		return instance;
	}

// Refresh management

	public static void refreshAsync(ResourceList resources)
	{
		// Start background update
		ResourceListRefresh instance = getInstance();
		
		// One update task is started per resource; addTask drops resources that are already
		// pending.
		for (int i = 0; i < resources.count(); i++)
		{
			instance.refreshAsync(resources, resources.get(i));
		}
	}

	public void refreshAsync(ResourceList resources, Resource resource)
	{
		monitor.addTask(new UpdateTask(resources, resource));
	}

	// -----------------------------------------------------------------------
	// UpdateTask sub-class
	// -----------------------------------------------------------------------
	class UpdateTask implements Runnable
	{
		public static final String MODULE = "ResourceListRefresh.UpdateTask";

		public long start = 0;
		public long stop = 0;
		public boolean hasChanged;

		private ResourceList list;
		private Resource resource;
		private ResourceListRefresh owner = ResourceListRefresh.this;

		public UpdateTask(ResourceList list, Resource resource)
		{
			this.list = list;
			this.resource = resource;

			// Set start time
			start = System.currentTimeMillis();
		}

		public void startRunning()
		{
			// Count and trace number of tasks
			int count;
			// The counter is shared by update and monitor threads, so a trace line appears at
			// counts 100, 200 and so on, whichever kind of thread reaches them.
			if ((count = counter.next()) % 100 == 0)
			{
				// Trace every hundredth thread
				Message.print(MODULE, "New update-task thread ("+count+")");
			}
			new Thread(this, MODULE).start();
		}

		public void run()
		{
			try
			{
				// stop is set in finally, so the monitor sees the task as finished even if the
				// update throws; hasChanged stays false then.
				if (Resource.updateFilesystemProperties(resource))
				{
					// Signal that updates are done and that resource has
					// truely been changed
					hasChanged = true;
				}
			}
			finally
			{
				// Set end time
				stop = System.currentTimeMillis();
			}
		}
	}

	// -----------------------------------------------------------------------
	// MonitorTask sub-class
	// -----------------------------------------------------------------------
	class MonitorTask implements Runnable
	{
		public static final String MODULE = "ResourceListRefresh.MonitorTask";
		
		private long delay = 0L;
		private List<UpdateTask> tasks;
		private ResourceListRefresh owner = ResourceListRefresh.this;

		public MonitorTask(long delay)
		{
			this.delay = delay;
			tasks = new ArrayList<UpdateTask>();
		}

		public void addTask(UpdateTask task)
		{
			synchronized (tasks)
			{
				for (UpdateTask current : tasks)
				{
					// A pending task for the same resource makes this one a no-op; the new task is
					// never started.
					if (current.resource.same(task.resource))
					{
						// Already being scheduled
						return;
					}
				}

				// Start the monitor thread when no task is pending
				boolean startMonitor = (tasks.size() == 0);

				// Add task to list
				tasks.add(task);

				if (startMonitor)
				{
					int count;
					if ((count = counter.next()) % 100 == 0)
					{
						// Trace every hundredth thread
						Message.print(MODULE, "New monitor-task thread ("+count+")");
					}
					// The monitor thread is started only when the list is empty, because a running
					// monitor keeps looping until the list drains.
					new Thread(this, MODULE).start();
				}
			}

			// Out of synchronized block
			task.startRunning();
		}

		public void run()
		{
			try
			{
				while (tasks.size() != 0)
				{
					// Obtain current time
					long now = System.currentTimeMillis();

					// Process all tasks
					synchronized (tasks)
					{
						// The loop runs backwards so removing the current task does not shift
						// tasks not yet visited.
						for (int i = tasks.size() - 1; i >= 0; i--)
						{
							// Get next task
							final UpdateTask task = tasks.get(i);

							// Is our task finished ?
							if (task.stop != 0L)
							{
								// The list is told of a change only when the update reported one,
								// and always on the Swing event thread.
								if (task.hasChanged)
								{
									// Call event
									SwingUtilities.invokeLater(
										new Runnable()
										{
											public void run()
											{
												task.list.setResourceChanged(task.resource);
											}
										}
									);
								}

								// Remove task from list
								tasks.remove(task);
							}
							else
							{
								// Not finished yet, check delay
								if (now - task.start > delay)
								{
									// Timed-out
									if (task.resource.isExistant())
									{
										// Tells that the file is lost
										SwingUtilities.invokeLater(
											new Runnable()
											{
												public void run()
												{
													// A task still running after delay (1000 ms from its
													// construction) marks its resource as missing; it
													// stays in the list until its thread sets stop.
													task.resource.setExistant(false);
													task.list.setResourceChanged(task.resource);
												}
											}
										);
									}
								}
							}
						}
					}

					// Wait some more
					Thread.sleep(200L);
				}
			}
			catch (Exception e)
			{
				// Any exception ends the monitor loop; the closing message is printed either way.
				Message.printError(MODULE, e, "Error running monitor task.");
			}
			finally
			{
				Message.print(MODULE, "All resources refreshed.");
			}
		}
	}
}
