/*
 * Wraps one AnnotationManager that is built on the workspace's viewer group and shares the measure
 * manager's underlying manager, and exposes its actions and attributes through delegating methods.
 * Most methods forward one to one. Some forward under other names, such as model length, width and
 * height, which map to the manager's object dimensions. dropToGround first collects point cloud
 * file names from the workspace. getStandardSymbols is static and works without an instance,
 * loading the image symbols from the system symbol library.
 */
package com.torvibex.orbitx.publisher.publics;

import com.torvibex.orbit.core.render.symbol.Symbol;
import com.torvibex.orbit.core.render.symbol.SymbolLibrary;
import com.torvibex.orbit.core.render.symbol.SymbolLibraryReader;
import com.torvibex.orbit.core.render.symbol.image.ImageSymbol;
import com.torvibex.orbitx.publisher.publics.model.ResourceOption;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.annotation.AnnotationListener;
import com.torvibex.orbitx.uif.viewer.annotation.AnnotationManager;
import com.torvibex.orbitx.uif.viewer.measure2.graphics.MeasureGraphicAttributes;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;

public class ManagedAnnotationManager
{

	private M3DWorkspace workspace;
	private AnnotationManager annotationManager;
	/**
	 * Created for each instance and handed to the AnnotationManager at construction; it is not
	 * exposed.
	 */
	private TestAnnotationListener testListener;
	
	/**
	 * measureManager must already be built, because its manager is fetched here. workspace is kept
	 * for dropToGround.
	 */
	public ManagedAnnotationManager(M3DWorkspace workspace, ManagedMeasureManager measureManager)
	{
		this.workspace = workspace;
		testListener = new TestAnnotationListener();
		annotationManager = new AnnotationManager(workspace.getViewerGroup(), null, testListener, new UIFDesktop(), measureManager.getMeasureManager());
	}
	
	public AnnotationManager getManager()
	{
		return annotationManager;
	}
	
	/**
	 * Listeners go straight to the wrapped manager, so removeListener must be given the same
	 * object that was added.
	 */
	public void addListener(AnnotationListener listener)
	{
		annotationManager.addAnnotationListener(listener);
	}
	
	public void removeListener(AnnotationListener listener)
	{
		annotationManager.removeAnnotationListener(listener);
	}

	public void actionDelete()
	{
		annotationManager.actionDelete();
	}

	public void actionDeleteAll()
	{
		annotationManager.actionDeleteAll();
	}

	public void actionSelect()
	{
		// Always forwards true; this wrapper offers no way to pass the other value.
		annotationManager.actionSelect(true);
	}

	public void actionDeselect()
	{
		annotationManager.actionDeselect();
	}

	public byte[] getSavedBuffer(String filename)
	{
		return annotationManager.getSavedBuffer(filename);
	}

	public String getSavedBufferText()
	{
		return annotationManager.getSavedBufferText();
	}

	public void actionAddWithDocumentText(String text)
	{
		annotationManager.actionAddWithDocumentText(text);
	}

	public void actionOpenWithDocumentText(String text)
	{
		annotationManager.actionOpenWithDocumentText(text);
	}

	public void actionTools(int tool)
	{
		annotationManager.actionTools(tool);
	}

	public boolean hasAnnotationItems()
	{
		return annotationManager.hasAnnotationItems();
	}

	public boolean hasSelectedAnnotationItem()
	{
		return annotationManager.hasSelectedAnnotationItem();
	}

	public int getActiveAnnotationMode()
	{
		return annotationManager.getActiveAnnotationMode();
	}

	public int getIndexMoveSelect()
	{
		return annotationManager.getIndexMoveSelect();
	}

	public int getSize()
	{
		return annotationManager.getSize();
	}

	public void changedGlobalGraphicAttribute(String attributeType, int value)
	{
		annotationManager.changedGlobalGraphicAttribute(attributeType, value);
	}

	public void changedGlobalGraphicAttributeDirectLink(boolean directLink)
	{
		annotationManager.changedGlobalGraphicAttributeDirectLink(directLink);
	}

	public MeasureGraphicAttributes getMeasureGraphicAttributes()
	{
		return annotationManager.getMeasureGraphicAttributes();
	}

	/**
	 * Names differ here: these two reach the manager's measure graphic attribute accessors.
	 */
	public void setValueGraphicAttribute(String attributeType, Object value)
	{
		annotationManager.setValueMeasureGraphicAttribute(attributeType, value);
	}

	public Object getValueGraphicAttribute(String attributeType)
	{
		return annotationManager.getValueMeasureGraphicAttribute(attributeType);
	}

	/**
	 * The id is typed as Object and forwarded as it is.
	 */
	public void setModelResourceId(Object resourceId)
	{
		annotationManager.setModelResourceId(resourceId);
	}

	public boolean getKeep3DRatio()
	{
		return annotationManager.getKeep3DRatio();
	}
	
	public void setKeep3DRatio(boolean value)
	{
		annotationManager.setKeep3DRatio(value);
	}

	/**
	 * Model dimensions are exchanged as strings and are not parsed in this class.
	 */
	public String getModelLength()
	{
		return annotationManager.getObjectLength();
	}

	public void setModelLength(String text)
	{
		annotationManager.setObjectLength(text);
	}

	public String getModelWidth()
	{
		return annotationManager.getObjectWidth();
	}

	public void setModelWidth(String text)
	{
		annotationManager.setObjectWidth(text);
	}

	public String getModelHeight()
	{
		return annotationManager.getObjectHeight();
	}

	public void setModelHeight(String text)
	{
		annotationManager.setObjectHeight(text);
	}

	public void resizeModel()
	{
		annotationManager.resizeObject();
	}

	public void dropToGround()
	{
		// Gathers the file name of every workspace option of type point_cloud, in order. When
		// there are none, an empty array is passed.
		List<ResourceOption> clouds = workspace.getResourceOptions("point_cloud");
		List<String> cloudPaths = new ArrayList<String>();
		for (int i = 0; i < clouds.size(); i++)
			cloudPaths.add(clouds.get(i).fileName);
		annotationManager.dropToGround(cloudPaths.toArray(new String[0]));
	}

	public void resetSize()
	{
		annotationManager.resetSize();
	}

	public void setShowBoxSizes(boolean newValue)
	{
		annotationManager.setShowBoxSizes(newValue);
	}

	public void prepareForSidebar(boolean showSidebar)
	{
		annotationManager.prepareForSidebar(showSidebar);
	}

	public void addNewUrlLink(String type, String url)
	{
		annotationManager.addNewUrlLink(type, url);
	}

	/**
	 * Returns null both when the library reads as null and when reading throws, but an empty array
	 * when the library holds no image symbols, so callers must handle both. Symbols of other types
	 * are skipped.
	 */
	public static ImageSymbol[] getStandardSymbols()
	{
		try
		{
			SymbolLibrary file = SymbolLibraryReader.read("<SYSTEMPATH>/system/symbols/StandardSymbols.osl", null);
			if (file == null)
				return null;
			Symbol[] allSymbols = file.getSymbols();
			List<ImageSymbol> symbols = new ArrayList<ImageSymbol>();
			for (int i = 0; i < allSymbols.length; i++)
			{
				Symbol symbol = allSymbols[i];
				if (symbol instanceof ImageSymbol)
					symbols.add((ImageSymbol)symbol);
			}
			return symbols.toArray(new ImageSymbol[0]);
		}
		catch(Exception ex)
		{
			Message.printError("MODULE", ex, "Error while reading symbols.");
			return null;
		}
	}
}
