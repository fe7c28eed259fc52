package com.torvibex.orbitx.uif.printlayout.content;

import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbitx.uif.annotation.AnnotationDataSet;
import com.torvibex.orbitx.uif.annotation.Annotations;
import com.torvibex.orbitx.uif.annotation.ScaledTexts;
import com.torvibex.orbitx.uif.printlayout.Margins;
import com.torvibex.orbitx.uif.printlayout.PrintBlock;
import com.torvibex.orbitx.uif.printlayout.PrintBlockList;
import com.torvibex.orbitx.uif.printlayout.RenderManager;
import com.torvibex.tool.message.Message;

import java.awt.Graphics2D;

/**
 * Prints an existing annotation object.
 *
 */
public final class AnnotationPrintBlock extends PrintBlock {

	/**
	 * The dataset that owns the annotation object : this is required to use the 
	 * model definition as well as the legend setup for correctly render it.
	 */
	private AnnotationDataSet dataSet;
	
	/**
	 * The annotation object to render.
	 */
	private SpatialInformationObject annotation;
	
	/**
	 * Creates a new annotation print block.
	 * @param dataSet DataSet of the annotation object
	 * @param annotation Annotation object
	 */
	public AnnotationPrintBlock (AnnotationDataSet dataSet, SpatialInformationObject annotation) {
		this.dataSet = dataSet;
		this.annotation = annotation;
	}
	
	public final AnnotationDataSet getDataSet () {
		return dataSet ;
	}
	public final SpatialInformationObject getAnnotation () {
		return annotation ;
	}	
	
//	================================================================
	// Rendering methods
	//================================
	
	@Override protected final double getPreferredWidth() {
		return 50.0 ;
	}
	
	@Override protected final double getPreferredHeight() {
		return 50.0 ;
	}	
	
	@Override public final void invalidate () {
	}
	
	@Override public final void validate () {
	}
	
	/**
	 * Paints the background, then the annotation through its dataset's legend setup inside the
	 * margins, then the border. Rendering exceptions are logged and not rethrown, so the border is
	 * still painted after a failure.
	 */
	@Override public final void render (RenderManager manager, Graphics2D g, double x, double y) {
		if (background!=null) background.render(this, manager, g, x, y);
	
		try {
			Margins margins = getMargins() ;
			double availableWidth = getAvailableWidth()-margins.left()-margins.right() ;
			double availableHeight = getAvailableHeight()-margins.top()-margins.bottom() ;
			// Nothing is rendered, not even the border, when there is no room at all
			if ((availableWidth<=0) && (availableHeight<=0)) return ;
			
			double contentX = x+margins.left() ;
			double contentY = y+margins.top() ;
			
			// Viewport creation
			ViewDefinition viewDef = new ViewDefinition(
				Math.max(1, (int)availableWidth), 
				Math.max(1, (int)availableHeight), 
				100,
				1.0) ;
			// The view built above is at least 1x1. If only one axis has no room, that axis is
			// clamped to 1 and the block is still rendered.
			viewDef.setAlignmentX(0.0) ;
			viewDef.setAlignmentY(0.0) ;
			viewDef.setPointSystemArea(0.0, 0.0, 1.0, 0.0) ;
				
			// Update graphics
			Graphics2D clonedG = (Graphics2D)g.create() ;
			// Moves the origin to the lower-left corner of the content area on a copy of g. The
			// device transform read next includes this offset, and the caller's g stays unchanged
			// for the border.
			clonedG.translate(contentX, contentY+availableHeight) ;
			clonedG.scale(1.0, 1.0) ;
			viewDef.setDeviceTransform(clonedG.getTransform()) ;
			// The copy's transform is replaced, not combined, by the view's system-to-device
			// transform, which builds on the device transform set just above.
			clonedG.setTransform(viewDef.getWorkSet().getSystemToDeviceTransform()) ;
			
			// In case of a label, update meta text
			String oldMetaText = null ;
			// For label types, the stored text is swapped for its meta-text expansion only while
			// rendering. It is put back below so the annotation keeps its unexpanded text.
			int annotType = Annotations.getType(annotation) ;
			if (ScaledTexts.hasType(annotType)) {
				oldMetaText = (String)ScaledTexts.TEXT.getValue(annotation) ;
				ScaledTexts.TEXT.setValue(annotation, manager.replaceMetaTexts(oldMetaText)) ;
			}
									
			com.torvibex.orbit.core.render.RenderManager renderManager =
				com.torvibex.orbit.core.render.RenderManager.createForLayerList(dataSet.getDataSet(), null, viewDef, null) ;
			
			// Activate the model definition / legend setup that corresponds to the 
			// annotation object, and render
			ModelDefinition model = dataSet.getModelDefinition(annotation) ;
			LegendSetup legend = dataSet.getLegendSetup(annotation) ;
			legend.prepareForRendering(renderManager) ;
			legend.render(renderManager, dataSet.getDataSet(), model, annotation, new ViewGraphics(clonedG)) ;
			
			// In case of a label, restore meta text
			if (ScaledTexts.hasType(annotType)) {
				ScaledTexts.TEXT.setValue(annotation, oldMetaText) ;
			}
		} catch (Exception e) {
			Message.printError("AnnotationPrintBlock", e, "Error while rendering annotation") ;
		}
		
		if (border!=null) border.render(this, manager, g, x, y);
	}
	
	@Override protected final void adjustChildTransformations () {
	}
	
	@Override public final void addToList (PrintBlockList list) {
		list.add (this) ;
	}
	
	@Override public final PrintBlock copy () {
		// The annotation is copied with copy(true), while both blocks share the same dataset.
		return new AnnotationPrintBlock(dataSet, annotation.copy(true)) ;
	}
	
	@Override public final void close () {
	}
}
