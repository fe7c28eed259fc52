/*
 * Finds a snap coordinate for an input point by asking registered Provider objects in a fixed
 * order, merges the winner with the input's Z and M values, and notifies every registered
 * Listener. Settings come from a SnapPreferences instance this manager subscribes to; when the
 * preferences change, each provider's configuration component is reinitialized. showDialog edits
 * those preferences through a SnapSettingsPanel created on first use, saves them on confirmation
 * and forces a viewport redraw.
 */
package com.torvibex.orbitx.uif.viewport;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbitx.uif.viewport.snap.GapCheckOverlay;
import com.torvibex.orbitx.uif.viewport.snap.SnapAnimation;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.preference.PreferenceManager;

import java.awt.Component;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.swing.JComponent;

/**
 * The SnapManager manages a list of providers and listeners for the snapping
 * operation.
 */
public final class SnapManager implements SnapPreferences.ChangeListener
{
	/**
	 * Supplies the viewport component used for the snap animation, the settings dialog parent and
	 * the redraw.
	 */
	private ViewportFunctionManager viewportManager;
	private ArrayList<Provider> providers;
	private ArrayList<Listener> listeners;
        private GapCheckOverlay gapCheckOverlay;
        
	private SnapPreferences preferences;
	/**
	 * Created on the first showDialog call and reused afterwards; null until then.
	 */
	private SnapSettingsPanel settingsPanel;
	

	/** 
	 * Creates a new instance of SnapManager
	 */
	SnapManager(PreferenceManager preferenceManager, ViewportFunctionManager virtualGlobe)
	{
                this.viewportManager = virtualGlobe;
		// SnapPreferences loads its values in its own constructor, before this manager is
		// registered, so that first load never reaches preferencesChanged.
		this.preferences = new SnapPreferences(preferenceManager);
		this.preferences.addChangeListener(this);
		
		providers = new ArrayList<>();
		listeners = new ArrayList<>();
	}

	public final ViewportFunctionManager getManager()
	{
		return viewportManager;
	}
	
	/**
	 * Null is ignored but duplicates are not: a provider added twice is asked twice per pass.
	 * Insertion order is the order providers are consulted within each pass.
	 */
	public final void addProvider(final Provider provider)
	{
		if (provider != null)
			providers.add(provider);
	}
	
	/**
	 * ArrayList.remove drops only the first occurrence of a provider added more than once.
	 */
	public final void removeProvider(final Provider provider)
	{
		if (provider != null)
			providers.remove(provider);
	}
	
	public final boolean hasProvider(final Provider provider)
	{
		if (provider == null)
			return false;
		else
			return providers.contains(provider);
	}
	
	public final Provider[] listProviders()
	{
		return providers.toArray(new Provider[0]);
	}	
	
	public final void addListener(final Listener listener)
	{
		if (listener != null)
			listeners.add(listener);
	}
	
	public final void removeListener(final Listener listener)
	{
		if (listener != null)
			listeners.remove(listener);
	}
	
	public final Listener[] listListeners()
	{
		return listeners.toArray(new Listener[0]);
	}
	
	
	
	
	/**
	 * Runs two passes: first only providers whose isCloserPointFinal() is true, then only the
	 * others. The running result is passed to each provider as currentResult and replaced by its
	 * return value, so a provider that returns null discards an earlier candidate. Example: A
	 * (final), B (not final), C (final): A is asked, then C; if either returns non-null it is
	 * returned at once, otherwise B gets the null result in pass two. A provider that throws is
	 * logged and the result from before it is kept.
	 */
	private Coordinate snapToProviders(final Coordinate inputPoint, final Coordinate coordinateToExclude, final boolean consider3d)
	{
		Coordinate result = null;
		
		// First pass: providers whose closer point is final; second pass: the others
		for (int propw = 0; propw < 2; propw++)
		{
			for (int p = 0; p < providers.size(); p++)
			{
				Provider provider = providers.get(p);
				
				if (propw == 0 && !provider.isCloserPointFinal())
					;
				else if (propw == 1 && provider.isCloserPointFinal())
					;
				else
				{
					try
					{
						result = provider.findCloserPoint(inputPoint, coordinateToExclude, result, consider3d);
						
						if (provider.isCloserPointFinal() && result != null)
							return result;
					}
					catch(Exception e)
					{
						Message.printError("SnapManager", e, "Error while snapping using provider "+provider.getClass().getName());
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Returns inputPoint itself, not a copy, when snapping is disabled, when the maximum pixel
	 * distance is zero or negative, or when no provider finds a point. The 2D pass runs only when
	 * the 3D pass is skipped or returns null.
	 */
	public final Coordinate findSnap(final Coordinate inputPoint, final Coordinate coordinateToExclude)
	{
		if (!preferences.isEnabled())
			return inputPoint;
		
		if (preferences.getMaximumPixels() <= 0)
			return inputPoint;
		
		Coordinate result = null;
		
		// If 3D is enabled
		if (preferences.isEnabled3D())
		{
			// First try to snap in 3D mode
			result = snapToProviders(inputPoint, coordinateToExclude, true);
		}
		
		// If the result is null, try again in 2D mode
		if (result == null)
		{
			result = snapToProviders(inputPoint, coordinateToExclude, false);
		}
		
		if (result == null)
		{
			return inputPoint;
		}
		else
		{
			Coordinate out = result;
			

			// Builds a fresh coordinate that has Z if either point has Z, and M likewise; X and Y
			// come from the snap result, Z and M from the input unless the result carries them.
			// Example: input (1, 2, z=10) snapped to a 2D result (3, 4) gives (3, 4, 10).
			out = CoordinateModel.createCoordinate(
					CoordinateModel.hasZ(inputPoint) || CoordinateModel.hasZ(out),
					CoordinateModel.hasM(inputPoint) || CoordinateModel.hasM(out));
			
			
			out.setX(result.getX());
			out.setY(result.getY());
			out.setZ(inputPoint.getZ());
			out.setM(inputPoint.getM());
			
			if (CoordinateModel.hasZ(result))
				out.setZ(result.getZ());

			if (CoordinateModel.hasM(result))
				out.setM(result.getM());
			
			
			
			Coordinate coordinate = out;
		
			Message.print("SnapManager", "Snapping "+inputPoint+" to "+coordinate);
		
			SnapAnimation snapAnimation = new SnapAnimation(viewportManager.getViewportComponent(), new Point2D.Double(coordinate.getX(), coordinate.getY()));
		
			
			
			// Publish the result to all listeners
			Listener[] listenerArray = listListeners();
			// Iterates over the copy from listListeners, so listeners added or removed during a
			// callback do not change this loop; a failing listener is logged and the rest are
			// still called.
			for (Listener listener : listenerArray)
			{
				try
				{
					listener.foundSnapCoordinate(this, inputPoint, coordinate);
				}
				catch(Exception e)
				{
					Message.printError("SnapManager", e, "Error while calling snap listener");
				}
			}
			
			// The returned coordinate is the merged copy, never the provider's own result object.
			return coordinate;
		}
	}
	
	/**
	 * Passes the same layer list to every provider in insertion order.
	 */
	public final void addSnapLayers(final com.torvibex.orbit.core.render.layer.LayerList layerList)
	{
		for (int i = 0; i < providers.size(); i++)
		{
			Provider provider = providers.get(i);
			provider.addSnapLayers(layerList);
		}
	}
        
        public final GapCheckOverlay getGapCheckOverlay()
        {
            return this.gapCheckOverlay;
        }

        public final void setGapCheckOverlay(final GapCheckOverlay gapCheckOverlay)
        {
            this.gapCheckOverlay = gapCheckOverlay;
        }
	
	
	
	
	public static void customizeForDialog(final JComponent panel, final String title)
	{
		SnapSettingsPanel.setTitledBorder(panel, title);
	}
	
	/**
	 * The panel is refreshed from the preferences before each showing, so it reflects the current
	 * values. savePreferences signals the "snap" package as changed, which reaches
	 * preferencesChanged here and reinitializes every provider. The redraw runs whether the dialog
	 * was confirmed or cancelled.
	 */
	public final void showDialog(final Component parent)
	{
		if (settingsPanel == null)
			settingsPanel = new SnapSettingsPanel(this, viewportManager.getViewportComponent().getComponent());
		
		settingsPanel.refreshFromPreferences();
		
		boolean result = settingsPanel.showDialog();
		
		if (result)
		{
			settingsPanel.applyToPreferences();
			
			// Save the preferences
			preferences.savePreferences();
		}
		
		// Force a redraw
		viewportManager.getViewportComponent().getViewport().invalidate();
		viewportManager.getViewportComponent().getComponent().repaint();
	}
	
	/**
	 * False until showDialog has created the panel at least once.
	 */
	public final boolean isDialogVisible()
	{
		if (settingsPanel == null)
			return false;
		else
			return settingsPanel.getDialog().isVisible();
	}
	
	public final SnapPreferences getPreferences()
	{
		return preferences;
	}
	
	/**
	 * Called by SnapPreferences after a "snap" package change, including the one that
	 * savePreferences signals; each provider's configuration component is reinitialized in
	 * insertion order.
	 */
	@Override
	public final void preferencesChanged(final SnapPreferences preferences)
	{
		// Reinitialize providers if the preferences change
		for (int i = 0; i < providers.size(); i++)
		{
			Provider provider = providers.get(i);
			provider.initializeConfigurationComponent();
		}
	}
	
	
	/**
	 * findCloserPoint receives the result so far and its return value replaces it.
	 * isCloserPointFinal is read both to pick the pass and after the call, so it should not change
	 * between those reads.
	 */
	public interface Provider
	{
		public abstract Coordinate findCloserPoint(final Coordinate inputPoint, final Coordinate coordinateToExclude, final Coordinate currentResult, final boolean consider3d);
		public abstract boolean isCloserPointFinal();
		public abstract void addSnapLayers(final com.torvibex.orbit.core.render.layer.LayerList layerList);
		
		public abstract JComponent getConfigurationComponent();
		public abstract void initializeConfigurationComponent();
		public abstract void applyConfigurationComponent();
	}
	
	public interface Listener
	{
		/**
		 * Receives the original input point and the merged snap coordinate that findSnap returns.
		 */
		public abstract void foundSnapCoordinate(final SnapManager manager, final Coordinate inputPoint, final Coordinate resultPoint);
	}
}
