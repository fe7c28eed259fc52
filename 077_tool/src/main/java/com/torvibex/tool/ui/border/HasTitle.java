/*
 * Lets code read or change the title a border draws.
 */
package com.torvibex.tool.ui.border;

/**
 * A border rendering a title.
 */
public interface HasTitle {

	String getTitle();

	void setTitle(String title);
}
