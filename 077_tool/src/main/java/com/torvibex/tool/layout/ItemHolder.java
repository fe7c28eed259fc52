/*
 * Pairs an object with a display title for list and combo box models; the title is either fixed or
 * computed by a TitleGenerator each time it is asked for. toString gives the title followed by the
 * detail in parentheses, so Swing's default renderers show that text. findObject maps an object
 * back to its holder in a model.
 */
package com.torvibex.tool.layout;

import javax.swing.ComboBoxModel;

/**
 * Holds an object together with the title shown for it in lists and combo boxes.
 */
public class ItemHolder {

	/**
	 * Computes the title of an item holder when it is shown.
	 */
	public interface TitleGenerator {
		String getTitle(ItemHolder holder);
	}

	/** The held object */
	private Object object;
	/** The fixed title, or null when the generator gives it */
	private String title;
	/** The generator of the title */
	private TitleGenerator generator;
	/** Text shown after the title, or null */
	private String detail;

	public ItemHolder(Object object, String title) {
		this.object = object;
		this.title = title;
	}

	/**
	 * @param detail Text shown after the title (such as the folder of a file), or null.
	 */
	public ItemHolder(Object object, String title, String detail) {
		this(object, title);
		this.detail = detail;
	}

	public ItemHolder(Object object, TitleGenerator generator) {
		this.object = object;
		this.generator = generator;
	}

	public Object getObject() {
		return object;
	}

	public String getTitle() {
		// A generator takes priority over the fixed title, so the title can change between calls.
		return generator != null ? generator.getTitle(this) : title;
	}

	@Override
	public String toString() {
		return (detail == null) ? getTitle() : getTitle() + " (" + detail + ")";
	}

	/**
	 * Find the item holder of a model holding an object.
	 * @param model the model of item holders
	 * @param object the object to look for
	 * @return the first item holder whose object equals the object, or null
	 */
	public static ItemHolder findObject(ComboBoxModel<ItemHolder> model, Object object) {
		for (int i = 0; i < model.getSize(); i++) {
			ItemHolder holder = model.getElementAt(i);
			// Objects.equals lets a null object match a holder of null; null entries are skipped
			// and the first match wins.
			if (holder != null && java.util.Objects.equals(holder.getObject(), object)) return holder;
		}
		return null;
	}
}
