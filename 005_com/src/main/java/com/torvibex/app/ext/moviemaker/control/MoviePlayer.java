/*
 * Holds the state for looping a sequence of JPEG frame files at a fixed frame rate, and paints the
 * latest decoded frame. play stores the files and rate and resets playback to the start.
 * DisplayLoop cycles through the frames while the dialog is visible, and FrameDisplay paints
 * whatever image the loop last stored.
 */
package com.torvibex.app.ext.moviemaker.control;

import com.torvibex.tool.image.util.ImageUtil;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JDialog;

public final class MoviePlayer {
	private BufferedImage currentFrame;
	private File[] frames;
	private int frameIndex, fps;
	
	public MoviePlayer() {
	}

	public JComponent getComponent() {
		return null;
	}

    public JDialog getDialog() {
        return null;
    }

	/**
	 * fps must be between 1 and 1000, because DisplayLoop divides by it and then by 1000 / fps.
	 */
	public void play(File[] movieFrames, int speed) {
		frames = movieFrames;
		fps = speed;
		frameIndex = 0;
		currentFrame = null;
	}
	
	/**
	 * Returns null past the end of the array or when decoding fails, so the painter simply skips
	 * that frame.
	 */
	protected BufferedImage getFrame(int index) {
		if (index >= frames.length)
			return null;
		
		try {
			return ImageUtil.decodeJPEG(frames[index].getPath());
		}
		catch (Exception e) {
			return null;
		}
	}
	
	private class DisplayLoop implements Runnable {
		public void run() {
			long t1, deltaT, timeOut;
			BufferedImage image;
			
			while (getDialog().isVisible()) {
				t1 = System.currentTimeMillis();
				
				frameIndex++;
				
				if (frameIndex >= frames.length)
					frameIndex = 0;
				
				image = getFrame(frameIndex);
				
				deltaT = System.currentTimeMillis() - t1;

				// sleep for the remainder of the current frame period
				timeOut = 1000 / fps;
				// Sleeps for the rest of the current period: at 25 fps the period is 40 ms, and a
				// decode of 55 ms leaves 55 - 40 = 15 ms used, so the loop sleeps 25 ms.
				timeOut = (timeOut - (deltaT - timeOut * (deltaT / timeOut)));
				
				try { Thread.sleep(timeOut); } 
				catch (InterruptedException e) {}
					
				currentFrame = image;
				((FrameDisplay) getComponent()).repaint();
			}
		}
	}
	
	private class FrameDisplay extends JComponent {
		@Override
		protected void paintComponent(Graphics gr) {
			final BufferedImage image = currentFrame;
			
			if (image != null) 
				gr.drawImage(image, 0, 0, null);
		}
	}
}
