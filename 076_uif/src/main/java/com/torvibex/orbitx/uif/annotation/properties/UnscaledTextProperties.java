/*
 * Lets the user restyle a selection of unscaled text annotations through a one-tab properties
 * window. The constructor wires a TextRendererEditor and the window to one shared ModifierSet.
 * edit fills that set from the first object and shows the dialog, and apply can run only while
 * edit holds the objects. apply snapshots each style, pulls the editor values back into the set
 * and copies them onto every unscaled text. It then moves the anchor points when the callout style
 * is entered or left, and picks the annotation type from style and rounding.
 */
package com.torvibex.orbitx.uif.annotation.properties;

import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.TextRenderer;
import com.torvibex.orbitx.uif.annotation.Annotations;
import com.torvibex.orbitx.uif.annotation.UnscaledTexts;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.renderer.TextRendererEditor;
import com.torvibex.orbitx.uif.util.ButtonWindow;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.setting.Settings;

/**
 * Edits the style of unscaled text annotations in a properties window. The selected objects are
 * held only while edit runs, and apply reads and writes those that are unscaled texts.
 */
public final class UnscaledTextProperties implements ButtonWindow.ButtonListener {
	private PropertiesContext propertiesContext;
	private ModifierSet modifiers;
	private PropertiesWindow window;

	private SpatialInformationObject[] objects;
	/**
	 * Parallel to objects and filled by apply. Entries for objects that are not unscaled texts
	 * stay 0 and are never read.
	 */
	private int[] styles;

	public UnscaledTextProperties(PropertiesContext propertiesContext) {
		this.propertiesContext = propertiesContext;

		modifiers = new ModifierSet();

		EditorContext context = new EditorContext(propertiesContext.getViewportComponent());
		EditorConfiguration configuration = new EditorConfiguration(new TextRenderer(), "Text.",
				UnscaledTexts.ATTRIBUTES.getEnableMap(), this.propertiesContext.getParentComponent());

		ItemHolder[] itemHolder = new ItemHolder[]{
				new ItemHolder(
						new TextRendererEditor(context, configuration, modifiers),
						Settings.getLanguage("uif.annotation.text.properties.tab", "Text"))
		};

		String title = Settings.getLanguage("uif.annotation.text.properties.title", "Text Properties");
		window = new PropertiesWindow(this.propertiesContext.getParentComponent(), title, itemHolder);
	}

	public final void edit(SpatialInformationObject[] objects) {
		// Only objects[0] seeds the editor, so objects must hold at least one element or this line
		// throws ArrayIndexOutOfBoundsException.
		UnscaledTexts.ATTRIBUTES.writeModifiers(objects[0], modifiers);

		window.setModifiers(modifiers);

		this.objects = objects;

		int dialog;

		// A dialog result of 1 skips apply; every other result applies the edits once more after
		// the dialog closes.
		if ((dialog = window.showDialog(this)) != 1) {
			apply();
		}

		// Cleared so that apply, which reads objects, has work to do only during a call to edit.
		this.objects = null;
	}

	public final void apply() {
		// Old styles must be captured before collectModifiers and readModifiers change the
		// objects, or no style change could be detected.
		styles = new int[objects.length];

		int index = 0;

		for (SpatialInformationObject object : objects) {
			if (UnscaledTexts.hasType(Annotations.getType(object))) {
				styles[index] = UnscaledTexts.STYLE.getInt(object);
			}

			index++;
		}

		window.collectModifiers();

		for (int i = 0; i < objects.length; i++) {
			int type = Annotations.getType(objects[i]);

			// Modifiers are written only to objects whose annotation type is an unscaled text
			// type. Others are skipped in the style loop below as well.
			if (UnscaledTexts.hasType(type)) {
				UnscaledTexts.ATTRIBUTES.readModifiers(objects[i], modifiers);
			}
		}

		index = 0;

		for (SpatialInformationObject object : objects) {
			if (!UnscaledTexts.hasType(Annotations.getType(object))) {
				index++;
				continue;
			}

			// index advances for skipped objects too, so styles[index] always belongs to this
			// object.
			int oldStyle = styles[index];
			int newStyle = UnscaledTexts.STYLE.getInt(object);

			// switching to or from the callout style swaps text position and callout point
			if ((oldStyle != 2 && newStyle == 2)
					|| (oldStyle == 2 && newStyle != 2)) {
				// Example: position (100, 200) and callout (5, 5), style 1 to 2: callout becomes
				// (100, 200) and position (30, 30). Going back from 2 to 1 then restores position
				// (100, 200) and sets callout to (30, 30).
				double pointX = UnscaledTexts.POSITION_X.getDouble(object);
				double pointY = UnscaledTexts.POSITION_Y.getDouble(object);

				double calloutX = UnscaledTexts.CALLOUT_X.getDouble(object);
				double calloutY = UnscaledTexts.CALLOUT_Y.getDouble(object);

				UnscaledTexts.CALLOUT_X.setDouble(object, pointX);
				UnscaledTexts.CALLOUT_Y.setDouble(object, pointY);

				if (newStyle == 2) {
					UnscaledTexts.POSITION_X.setDouble(object, 30.0);
					UnscaledTexts.POSITION_Y.setDouble(object, 30.0);
				} else {
					UnscaledTexts.POSITION_X.setDouble(object, calloutX);
					UnscaledTexts.POSITION_Y.setDouble(object, calloutY);
				}
			}

			// BOX_ROUNDED holds an Integer, and the value 1 means rounded.
			boolean rounded = ((Integer) UnscaledTexts.BOX_ROUNDED.getValue(object)).intValue() == 1;

			// Style 0 sets type 501, style 1 sets 502 or rounded 504, style 2 sets 503 or rounded
			// 505. Any other style keeps the current type.
			switch (newStyle) {
				case 0:
					Annotations.setType(object, 501);

					break;
				case 1:
					Annotations.setType(object,
							rounded ? 504 : 502);

					break;
				case 2:
					Annotations.setType(object,
							rounded ? 505 : 503);

					break;
				default:
					break;
			}

			index++;
		}

		// The view is refreshed once, after all objects are updated.
		propertiesContext.updateView();
	}

	/**
	 * Has no body; the edits are applied from edit and buttonPressed.
	 */
	public final void ok() {
	}

	@Override
	public final boolean buttonPressed(ButtonWindow w, int index) {
		// Button index 4 applies the edits while the dialog stays open and returns false. Every
		// other button returns true.
		if (index == 4) {
			apply();

			return false;
		}

		return true;
	}

}
