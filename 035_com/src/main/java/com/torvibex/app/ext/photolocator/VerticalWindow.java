/*
 * Serves as window content that stacks a top component above a center component in a BorderLayout
 * panel, supplies a localized title, and keeps the ComponentWindow that hosts it once
 * addedToWindow is called.
 */
package com.torvibex.app.ext.photolocator;

import com.torvibex.orbitx.uif.util.ComponentWindow;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Cursor;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class VerticalWindow implements ComponentWindow.Content
	{

	private JPanel panel;
	private ComponentWindow componentWindow;

	public VerticalWindow()
		{
		this.panel = OrbitComponents.createPanel( new BorderLayout() );
		}

	public void setTopPanel( JComponent component )
		{
		// A second call replaces the earlier north component, as BorderLayout keeps one per
		// region.
		panel.add( component, BorderLayout.NORTH );
		}

	public void setCenterPanel( JComponent component )
		{
		panel.add( component, BorderLayout.CENTER );
		}

	public void addedToWindow( ComponentWindow componentWindow )
		{
		this.componentWindow = componentWindow;
		}

	public ComponentWindow getComponentWindow()
		{
		return componentWindow;
		}

	public String getWindowTitle()
		{
		return Settings.getLanguage( "gpsimport.extension.windowtitle", "GPS Photo Import" );
		}

	public JComponent getWindowComponent()
		{
		return panel;
		}

	public Cursor getWindowCursor()
		{
		return null;
		}
	}
