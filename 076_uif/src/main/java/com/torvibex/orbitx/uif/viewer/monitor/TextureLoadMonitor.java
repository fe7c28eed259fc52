/*
 * Polls the texture manager's last-load timestamp on a timer and re-renders the viewer's component
 * once for each new value it sees, so textures that finish loading in the background appear
 * without any user input.
 */
package com.torvibex.orbitx.uif.viewer.monitor;

import com.torvibex.orbit.core.render.texture.TextureManager;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.timer.Timer;

/**
 * Monitor texture load timestamp to refresh the viewer after each texture load.
 */
public final class TextureLoadMonitor implements Timer.Listener
{
	private static final String LOG_TAG = "TextureLoadMonitor";
	private Viewer viewer;
	private Timer refreshTimer;
	private long lastTextureLoadTime;
	
	public TextureLoadMonitor(Viewer viewer)
	{
		this.viewer = viewer;
		
		// The timer is started here in the constructor, so polling begins as soon as the monitor
		// exists, at the 1000 period given.
		refreshTimer = new Timer(1000L, "TextureLoadMonitor");
		refreshTimer.addListener(this);
		refreshTimer.start();
	}
	
	public final void timerEvent(Timer t)
	{
		long textureLoadTime;
		
		// Zero means no load has been recorded yet, and an unchanged value means that load was
		// already rendered, so neither case triggers a render.
		if ((textureLoadTime = TextureManager.getLastTextureLoadTime()) == 0) return;
		if (textureLoadTime == lastTextureLoadTime) return;
		lastTextureLoadTime = textureLoadTime;
		
		Message.print(LOG_TAG, "Texture load viewer refresh");
		viewer.getViewComponent().render(true);
	}
	
}
