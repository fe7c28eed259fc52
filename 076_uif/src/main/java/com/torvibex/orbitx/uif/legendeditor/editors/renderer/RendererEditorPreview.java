/*
 * Draws a small icon previewing an editor's modifiers as a point, line, area or image, chosen by
 * the type given at construction. The panel registers itself on the editor's context, so each
 * modifier change repaints it, and every paint rebuilds a display item from the editor's current
 * modifier set, narrowed to an extracted subset when an extract path and name are given. Clicking
 * opens the editor in a window and then calls updateModifierSet on it. close() detaches the
 * context and mouse listeners and should be called when the preview is discarded.
 */
package com.torvibex.orbitx.uif.legendeditor.editors.renderer;

import com.torvibex.orbit.core.legend.display.DisplayIconRenderer;
import com.torvibex.orbit.core.legend.display.LegendDisplayItem;
import com.torvibex.orbit.core.legend.display.ParameterValue;
import com.torvibex.orbit.core.legend.display.ParameterValueList;
import com.torvibex.orbit.core.legend.display.SizeNormalizer;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorUtil;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditorListener;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditorPreview;
import com.torvibex.orbitx.uif.legendeditor.editors.WindowableEditor;
import com.torvibex.orbitx.uif.util.ButtonWindow;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class RendererEditorPreview extends JPanel implements I_ModifierSetEditorListener, I_ModifierSetEditorPreview, MouseListener {

	/**
	 * These values select which DisplayIconRenderer method paints the icon; any other type paints
	 * only the background.
	 */
	public static final int POINT = 1;
	public static final int LINE  = 2;
	public static final int AREA  = 3;
	public static final int IMAGE = 4;
	
	private int type;
	private I_ModifierSetEditor editor;
	private ParameterManager manager;
	private String extractPath;
	private String extractName;
	
	/**
	 * Adding itself to the editor's context here is what makes modifierChanged fire; close() is
	 * the matching removal.
	 */
	public RendererEditorPreview(int type, I_ModifierSetEditor editor, ParameterManager manager) {
		this.type = type;
		this.editor = editor;
		this.manager = manager;
		editor.getContext().addListener(this);
		setPreferredSize(new Dimension(64, 64));
		setBackground(Color.white);
		setOpaque(true);
		addMouseListener(this);
	}
	
	@Override
	public final void close() {
		editor.getContext().removeListener(this);
		removeMouseListener(this);
	}

	@Override
	public final JComponent getComponent() {
		return this;
	}
	
	/**
	 * Extraction applies only when both extractPath and extractName are non-null; if either is
	 * null the editor's whole modifier set is previewed.
	 */
	public RendererEditorPreview(int type, I_ModifierSetEditor editor, ParameterManager manager, String extractPath, String extractName) {
		this(type, editor, manager);
		this.extractPath = extractPath;
		this.extractName = extractName;
	}
	
	// Builds a display item from the editor's current modifiers
	private LegendDisplayItem createDisplayItem() {
		LegendDisplayItem legendDisplayItem = LegendDisplayItem.create("display");
		ParameterValueList list = legendDisplayItem.getParameterValueList();
		ModifierSet set;
		if (extractPath != null && extractName != null) {
			set = EditorUtil.extractModifiers(editor.getModifierSet(), extractPath, extractName, manager);		
		} else {
			set = editor.getModifierSet();
		}
		// Normalization runs after extraction, so it sees only the modifiers that will actually be
		// drawn.
		set = SizeNormalizer.normalize(manager, set);
		int size = set.size();
		for(int i = 0; i < size; i++) {
			Modifier modifier = set.get(i);
			ParameterDescription desc = manager.find(modifier.getParameterName());
			// A modifier whose parameter the manager cannot find, or whose default value is null,
			// adds no entry to the list.
			if(desc != null) {
				Object pValue = modifier.getDefaultPValue(desc);
				if(pValue != null) {
					// point previews use fixed symbol size and resolution
					if (type == POINT &&
							modifier.getParameterName().equalsIgnoreCase("Symbol.Size")) {
							pValue = 0.9;
					}
					if (type == POINT &&
							modifier.getParameterName().equalsIgnoreCase("Symbol.PixelResolution")) {
							pValue = 0;
					}
					// The value is stored as text, converted by the parameter's own description.
					list.add(new ParameterValue(modifier.getParameterName(), desc.valueToString(pValue)));
				}
			}
		}
		return legendDisplayItem;
	}
	
	@Override
	protected final void paintComponent(Graphics g) {
		ViewGraphics vg = new ViewGraphics((Graphics2D)g);
		// The transform is saved before any drawing and restored after the try block, so renderer
		// changes do not leak into later painting.
		AffineTransform t = vg.getTransform();
		try {
			Insets insets = getInsets();

			int w = getWidth() - insets.left - insets.right;
			int h = getHeight() - insets.top - insets.bottom;
			// Insets can exceed the panel size: a 64-pixel width with insets of 40 and 30 gives w
			// = -6, and nothing is drawn.
			if (w <= 0 || h <= 0) {
				return;
			}
			if (isOpaque()) {
				g.setColor(getBackground());
				g.fillRect(insets.left, insets.top, w, h);
			}

			LegendDisplayItem item = createDisplayItem();
			if (type == POINT) {
				DisplayIconRenderer.renderPoint(item, vg, insets.left, insets.top, w, h);
			} else if (type == LINE) {
				DisplayIconRenderer.renderLine(item, vg, insets.left, insets.top, w, h);
			} else if (type == AREA) {
				DisplayIconRenderer.renderArea(item, vg, insets.left, insets.top, w, h);
			} else if (type == IMAGE) {
				DisplayIconRenderer.renderImage(item, vg, insets.left, insets.top, w, h);
			}
		} catch(Exception e) {
			// Errors are logged rather than thrown, so a bad modifier value leaves a blank preview
			// instead of breaking the surrounding paint.
			Message.printError("RendererEditorPreview", e, "Error while rendering preview");
		}
		vg.setTransform(t);
	}
	
	@Override
	public final void modifierChanged(I_ModifierSetEditor editor, String modifierName) {
		// Any modifier change triggers a repaint regardless of its name, since paintComponent
		// rebuilds the item from scratch.
		repaint();
	}

	@Override
	public final void mousePressed(MouseEvent e) {
	}

	@Override
	public final void mouseReleased(MouseEvent event) {
	}
	
	@Override
	public final void mouseClicked(MouseEvent event) {
		// A disabled preview ignores clicks and opens no window.
		if(!isEnabled()) {
			return;
		}
		// The window title is looked up by key, with "Editor" passed as the default.
		WindowableEditor wrapped = new WindowableEditor(this.editor,Settings.getLanguage("uif.legendeditor.preview.window.title","Editor"));
		ButtonWindow.show(this,null,wrapped,new int[]{0},null);
		// This runs after ButtonWindow.show returns, asking the editor to update its modifier set.
		editor.updateModifierSet();
	}

	@Override
	public final void mouseEntered(MouseEvent event) {
	}

	@Override
	public final void mouseExited(MouseEvent event) {
	}

}
