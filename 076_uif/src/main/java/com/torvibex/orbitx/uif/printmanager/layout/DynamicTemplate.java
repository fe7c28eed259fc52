package com.torvibex.orbitx.uif.printmanager.layout;

import com.torvibex.orbitx.uif.annotation.AnnotationDataSet;
import com.torvibex.orbitx.uif.annotation.AnnotationStorage;
import com.torvibex.orbitx.uif.printlayout.NeedsReferencePrintBlock;
import com.torvibex.orbitx.uif.printlayout.PrintBlock;
import com.torvibex.orbitx.uif.printlayout.PrintBlockList;
import com.torvibex.orbitx.uif.printlayout.border.LineBorder;
import com.torvibex.orbitx.uif.printlayout.content.StubPrintBlock;
import com.torvibex.orbitx.uif.printlayout.layout.AbsolutePrintBlock;
import com.torvibex.orbitx.uif.printsystem.AttributeManager;
import com.torvibex.orbitx.uif.printsystem.PageManager;
import com.torvibex.orbitx.uif.printsystem.PrintMedia;
import com.torvibex.tool.Files;
import com.torvibex.tool.cursor.CursorFactory;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStoreXML;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.stream.BufferOutputStream;
import com.torvibex.tool.stream.NonCloseableInputStream;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Represents a print layout template made of dynamic components
 *
 */
public final class DynamicTemplate  {

	private static AnnotationDataSet ads = null;

	private LayoutComponent layoutComponent;
	private String fileName;
	private PageManager pageManager;
	private ArrayList<DynamicComponent> components;
	private Cursor cursor;

	/**
	 * Constructs an empty print template
	 * @param linkedTo Layout component displaying the template; may be null
	 */
	DynamicTemplate(LayoutComponent linkedTo) {
		this.layoutComponent = linkedTo;
		// Each template gets its own page manager, separate from the display's.
		this.pageManager = new AttributeManager().getPageManager();
		this.components = new ArrayList<DynamicComponent>();
		this.cursor = CursorFactory.create("cursor_printlayout_component.gif",
			new Cursor(Cursor.HAND_CURSOR),"Print Layout Box Cursor",16);
	}

	static AnnotationDataSet getAnnotationDataSet() {
		// Created on first call and then shared by every template.
		if (ads==null) {
			ads = new AnnotationDataSet(AnnotationStorage.linkToFile("dummy.ovf"));
		}
		return ads;
	}

	/**
	 * Creates a new data set for the annotation of a print component.
	 */
	static AnnotationDataSet createAnnotationDataSet() {
		return new AnnotationDataSet(AnnotationStorage.linkToFile("dummy.ovf"));
	}

	final LayoutComponent getLayoutComponent() {
		return layoutComponent;
	}

	final Cursor getCursor() {
		return cursor;
	}

	/**
	 * Gets the file that was used to load the template
	 * @return The path to the template that was the source for this object
	 */
	public final String getFileName() {
		return fileName;
	}

	/**
	 * Gets the name of the template
	 * @return Name of the template (excluding path and extension)
	 */
	public final String getName() {
		// Null until a template has been loaded from a file.
		if (fileName==null) {return null;}
		return Files.trimPathAndExtension(fileName);
	}

	/**
	 * Gets the page manager
	 * @return The page manager containing information on the page format
	 */
	public final PageManager getPageManager() {
		return pageManager;
	}

	/**
	 * Gets the components currently in the template
	 * @return A list of all components in the template
	 */
	public final ArrayList<DynamicComponent> getComponents() {
		return components;
	}

	/**
	 * Returns the first component whose type is "Map" in any letter case, or null if there is
	 * none.
	 */
	public final DynamicComponent findMapComponent() {
		DynamicComponent component;
		for (Iterator<DynamicComponent> itr = components.iterator(); itr.hasNext();) {
			component = itr.next();
			if (component.getType().equalsIgnoreCase("Map")) {
				return component;
			}
		}
		return null;
	}

	/**
	 * Converts the bounds of a given component to screen coordinates
	 * @param units The rectangle {x,y,width,height} in template units
	 * @return The screen rectangle
	 * @throws RuntimeException If the template is not currently displayed
	 */
	final Rectangle2D.Double toScreenBounds(double[] units) {
		if (layoutComponent==null) {throw new RuntimeException(
			"DynamicTemplate : The template is not being displayed");}
		PageManager pm = pageManager;
		double top = pm.getTop();
		double left = pm.getLeft();

		// Template units are measured from the top-left margin corner. With left 10, top 20 and
		// units {5,5,100,50}, the corners are (15,25) and (115,75) before the page transform.
		Point2D.Double p1 = new Point2D.Double(left+units[0],top+units[1]);
		Point2D.Double p2 = new Point2D.Double(p1.x+units[2],p1.y+units[3]);

		AffineTransform pageTransform = layoutComponent.getPageTransform();
		pageTransform.transform(p1,p1);
		pageTransform.transform(p2,p2);
		// Width and height come from the transformed corners, so any scaling in the page transform
		// carries into the size.
		return new Rectangle2D.Double(p1.x,p1.y,p2.x-p1.x,p2.y-p1.y);
	}

	/**
	 * Creates a target print block for the template by creating print blocks
	 * for each of the components and placing them at the correct nominal position
	 * @param preview True if a stub PrintBlock is required
	 * @param reference Reference print blocks for components to point to
	 * @return Print Block containing print block children reflecting the
	 * position of each of the components in the template
	 */
	public final PrintBlock createTargetPrintBlock(boolean preview,
		PrintBlockList reference) {
		AbsolutePrintBlock block = new AbsolutePrintBlock(
			pageManager.getPageWidth(),pageManager.getPageHeight());

		DynamicComponent component;
		PrintBlock child;
		double[] bounds;
		for (Iterator<DynamicComponent> iterator = components.iterator();
			iterator.hasNext();) {
			component = iterator.next();
			// A component without a block for this mode is left out of the result.
			child = component.getBlock(preview);
			if (child==null) {continue;}

			if (child instanceof NeedsReferencePrintBlock) {
				((NeedsReferencePrintBlock)child).setReferences(reference);
			}
			if (child instanceof StubPrintBlock) {
				((StubPrintBlock)child).applyTextOverrides();
			}

			bounds = component.getBounds();

			// A child is dropped only when both width and height are zero or negative; a zero
			// width with a positive height is still added.
			if (bounds[2]<=0 && bounds[3]<=0) {continue;}
			block.add(child,bounds[0],bounds[1],bounds[2],bounds[3]);
		}
		// We always use the identity transform
		block.setBlockToPageTransform(new AffineTransform());
		return block;
	}

	/**
	 * Finds an application print block for a specified component name
	 * @param component The name of the component containing the print block
	 * @param preview True if a stub PrintBlock is required
	 * @return print block from the main print manager
	 */
	public final PrintBlock findApplicationPrintBlock(String component,boolean preview) {
		if (layoutComponent==null) {throw new RuntimeException(
			"DynamicTemplate : The template is not being displayed");}
		if (preview) {
			return layoutComponent.getPrintManager().openTemplate().getPreviewPrintBlock()
				.findBlock(component);
		} else {
			return layoutComponent.getPrintManager().openTemplate().getPrintPrintBlock()
				.findBlock(component);
		}
	}

	final void loadDefaultTemplate() {
		String templatePath = Settings.replaceMetaMappings("<SYSTEMPATH>/templates/DefaultTemplate.opl");
		if (new File(templatePath).exists()) {
			try {
				load(templatePath,true);
				return;
			} catch (Exception e) {
				Message.printError("DynamicTemplate",e,"Error while reading default template");
			}
		}
		// Clears anything a failed load may have added before building the fallback.
		getComponents().clear();
		StubPrintBlock sbMap = new StubPrintBlock("MAP");
		sbMap.setBorder(new LineBorder(Color.BLACK,1.0,true));

		StubPrintBlock sbMapImage = new StubPrintBlock("MAP");
		sbMapImage.setBorder(new LineBorder(Color.BLACK,1.0,true));
		DynamicComponent mapComponent = new DynamicComponent(this,
			sbMap,sbMapImage);
		// The fallback map fills the whole page of the displayed page manager, so this needs a
		// linked layout component.
		mapComponent.setBounds(new double[] {0,0,layoutComponent.getPageManager().
			getWidth(),layoutComponent.getPageManager().getHeight()});
		getComponents().add(mapComponent);
	}

	/**
	 * Copies all the data currently in the template from another
	 * @param other Template to copy data from
	 */
	public final void copyFrom(DynamicTemplate other) {
		this.fileName = other.fileName;
		// Settings are copied into this template's own page manager, not shared.
		other.pageManager.copyTo(this.pageManager);

		components.clear();
		// The same component objects are shared with the other template, not duplicated.
		components.addAll(other.components);
	}

	/**
	 * Writes the page settings and components to a data key
	 * @param dataKey Data key to add the template data to
	 * @param binaryData Receives binary resources of the components
	 * @throws java.lang.Exception If a component cannot be written
	 */
	private void writeContents(DataKey dataKey,ArrayList<byte[]> binaryData) throws Exception {
		DataKey child;

		// Write page settings
		child = dataKey.addChild(new DataKey("Page",""));
		// Values are stored as text; load reads the same keys and falls back to false or 0 when
		// one is missing.
		child.addChild(new DataKey("landscape",""+pageManager.isLandscape()));
		child.addChild(new DataKey("width",""+pageManager.getPageWidth()));
		child.addChild(new DataKey("height",""+pageManager.getPageHeight()));
		child.addChild(new DataKey("leftMargin",""+pageManager.getLeft()));
		child.addChild(new DataKey("rightMargin",""+pageManager.getRight()));
		child.addChild(new DataKey("topMargin",""+pageManager.getTop()));
		child.addChild(new DataKey("bottomMargin",""+pageManager.getBottom()));

		DynamicComponent component;
		for (Iterator<DynamicComponent> iterator = components.iterator(); iterator.hasNext();) {
			component = iterator.next();
			child = dataKey.addChild(new DataKey("Component",""));
			component.writeProperties(child, binaryData);
		}
	}

	/**
	 * Writes data to a hierarchical storage data container (zip file)
	 * @param filename Path of the template file to write
	 * @throws java.lang.Exception If the file cannot be created
	 */
	public final void write(String filename) throws Exception {
		Message.print("DynamicTemplate","Saving print layout to '"+filename+"'");
		DataKey dataKey = new DataKey("PrintTemplate","");
		ArrayList<byte[]> binaryData = new ArrayList<byte[]>();

		dataKey.addChild(new DataKey("Version","2"));
		writeContents(dataKey,binaryData);

		int i;

		ZipOutputStream out = new ZipOutputStream (new BufferedOutputStream(FileSystem.openOutputStream(filename)));
		// template.ini is written first, followed by the resources in list order as resource0.bin,
		// resource1.bin and so on, the names load expects.
		out.putNextEntry(new ZipEntry("template.ini"));
		new DataKeyStoreXML().writeToStream(out, null, new DataKey[] {dataKey});
		out.closeEntry();

		for (i=0;i<binaryData.size();i++) {
			out.putNextEntry(new ZipEntry("resource" + i + ".bin"));
			out.write(binaryData.get(i),0,binaryData.get(i).length);
			out.closeEntry();
		}
		out.flush();
		out.close();
	}

	/**
	 * @param filename File name to read template data from
	 * @param updateDisplay Will apply settings to the display
	 * @throws java.lang.Exception If the file cannot be read
	 */
	final void load(String filename,boolean updateDisplay) throws Exception {
		components.clear();
		// A missing file leaves the template empty and keeps the previous file name.
		if (!new File(filename).exists()) {return;}

		// The file name is kept even if parsing fails below.
		fileName = filename;

		// Find if the input file is a PrintTemplate or older DynamicTemplate
		boolean isZip = true;
		InputStream is = FileSystem.openInputStream(filename);
		// Only the first two bytes are compared with the zip signature; an empty or one-byte file
		// reads -1 and goes to the legacy reader.
		if (is.read()!=80) {
			isZip = false;
		} else {
			if (is.read()!=75) {
				isZip = false;
			}
		}
		is.close();

		if (!isZip) {
			Message.print("DynamicTemplate","Reading legacy template '"+filename+"'");
			LegacyTemplateReader.readLegacyTemplate(filename,this,pageManager);
			// Needs a linked layout component; read passes false because it has none.
			if (updateDisplay) {
				pageManager.copyTo(layoutComponent.getPageManager());
			}
			return;
		}

		DataKey dk = new DataKey("","");
		DataKey child;
		ArrayList<byte[]> binaryData = new ArrayList<byte[]>();
		Map<Integer,byte[]> resources = new HashMap<Integer,byte[]>();

		Message.print("DynamicTemplate","Reading template '"+filename+"'");

		ZipInputStream zis = new ZipInputStream (new BufferedInputStream(FileSystem.openInputStream(filename)));
		ZipEntry entry;
		DataKey[] keys;
		while ((entry = zis.getNextEntry())!=null) {
			String entryName = entry.getName();
			if (entryName.equalsIgnoreCase("template.ini")) {
				// The XML reader gets a non-closing wrapper so that finishing template.ini does
				// not close the zip stream, which must stay open for the resource entries that
				// follow.
				dk.addChildren(new DataKeyStoreXML().readFromStream(new NonCloseableInputStream(zis), "Print Layout"));
				Message.print("DynamicTemplate","Read template ("+dk.getChildCount()+")");
			}
			int pos;
			if (entryName.startsWith("resource")) {
				// The index is the text between "resource" and the first dot, so "resource3.bin"
				// gives 3; a name without a dot or without digits there throws and ends the load.
				int index = Integer.parseInt(
					entryName.substring("resource".length(),entryName.indexOf(".")));
				BufferOutputStream buff = new BufferOutputStream();
				// read returns -1 at the end of the current entry, not the end of the archive, so
				// this copies exactly one resource.
				while ((pos=zis.read())>=0) {
					buff.write(pos);
				}
				resources.put(index,buff.cloneBuffer());
				Message.print("DynamicTemplate","Read binary resource "+index+" ("+buff.getSize()+")");
			}
		}
		zis.close();
		// Resources are numbered consecutively from zero
		for (int r=0;r<resources.size();r++) {
			binaryData.add(resources.get(r));
		}

		// Fails if the version entry is missing or not a number
		Integer.parseInt(dk.getChildValue("Version",""));

		if ((child = dk.getChild("Page"))!=null) {
			boolean landscape = child.getChildBooleanValue("landscape", false);
			double width = child.getChildDoubleValue("width", 0);
			double height = child.getChildDoubleValue("height", 0);
			double leftMargin = child.getChildDoubleValue("leftMargin", 0);
			double rightMargin = child.getChildDoubleValue("rightMargin", 0);
			double topMargin = child.getChildDoubleValue("topMargin", 0);
			double bottomMargin = child.getChildDoubleValue("bottomMargin", 0);

			// Stored width and height follow the orientation, so they are swapped for landscape
			// before the media lookup; a landscape page saved as width 297, height 210 looks up
			// find(210,297).
			PrintMedia pm = landscape?PrintMedia.find(height,width):PrintMedia.find(width,height);
			pageManager.setMedia(pm);
			pageManager.setLandscape(landscape);
			pageManager.setMargins(leftMargin,topMargin,rightMargin,bottomMargin);
			Message.print("DynamicTemplate","Template uses page format "+pm+", landscape "+landscape);
		}

		keys = dk.getChildren("Component");
		DataKey key;
		for (DataKey keyEntry : keys) {
			key = keyEntry;

			// A component that fails to read is logged and skipped, so the rest of the template
			// still loads.
			try {
				Message.print("DynamicTemplate","Adding component '"+key.getChildValue("Type","")+"'");
				DynamicComponent component = DynamicComponent.readComponent(layoutComponent,this,key,binaryData);
				components.add(component);
			} catch (Exception e) {
				Message.printError("DynamicTemplate",e,"Error while adding print component");
			}
		}
		// Needs a linked layout component; read passes false because it has none.
		if (updateDisplay) {
			pageManager.copyTo(layoutComponent.getPageManager());
		}
	}

	/**
	 * Creates a template for a given file
	 * @param filename File to read template data from
	 * @return The DynamicTemplate File representation
	 * @throws java.lang.Exception If the file cannot be read
	 */
	public static DynamicTemplate read(String filename) throws Exception {
		DynamicTemplate template = new DynamicTemplate(null);
		template.load(filename,false);
		return template;
	}

}
