/*
 * Opens a small frame whose progress bar shows used against maximum heap in megabytes, refreshed
 * every second by a Swing timer, beside a button that requests garbage collection. Closing the
 * frame disposes it and stops the timer.
 */
package com.torvibex.tool.dialog;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.Timer;

/**
 * A small window showing the memory used by the program, refreshed every second, with a button
 * to run the garbage collector.
 */
public class MemoryMonitor {

	private static final long MB = 1024 * 1024;

	public MemoryMonitor() {
		JProgressBar bar = new JProgressBar();
		bar.setStringPainted(true);
		JButton gc = new JButton("GC");
		gc.addActionListener(e -> System.gc());
		JFrame frame = new JFrame("Memory");
		frame.getContentPane().add(bar, BorderLayout.CENTER);
		frame.getContentPane().add(gc, BorderLayout.EAST);
		Timer timer = new Timer(1000, e -> {
			Runtime rt = Runtime.getRuntime();
			// Used heap is allocated minus free memory, truncated to whole megabytes.
			long used = (rt.totalMemory() - rt.freeMemory()) / MB;
			long max = rt.maxMemory() / MB;
			bar.setMaximum((int) max);
			bar.setValue((int) used);
			bar.setString(used + " / " + max + " MB");
		});
		// A zero initial delay fills the bar at once instead of after the first second.
		timer.setInitialDelay(0);
		timer.start();
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.addWindowListener(new java.awt.event.WindowAdapter() {
			@Override
			public void windowClosed(java.awt.event.WindowEvent e) {
				// Without stopping here the timer would keep firing, since it holds the bar, after
				// the frame is gone.
				timer.stop();
			}
		});
		frame.setSize(260, 60);
		frame.setVisible(true);
	}
}
