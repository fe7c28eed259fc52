package com.torvibex.app.framework.workspace;

import javax.swing.JComponent;

/**
 * Provides easy access to a search panel component or to a search bar
 * depending of the structure used.
 * 
 */
public interface SearchPanel {
	/**
	 * Returns the component to place in the layout, whether that is a full search panel or a
	 * search bar.
	 */
	public JComponent getSearchComponent();

	public void addItem(final String title, final JComponent panelComponent);
	public void removeItem(final String title, final JComponent panelComponent);
	
	public int getItemCount();
	public String getTitle(int index);
	public JComponent getComponent(int index);
	public int getActiveIndex();
	public String getActiveTitle();
	public JComponent getActiveComponent();
	
	public int indexOfTitle(final String title);
	public int indexOfComponent(final JComponent panelComponent);

	/**
	 * Select the centre component associated with this item
	 * 
	 * @param item
	 */
	public void selectItem(final int item);
	/**
	 * Alternatives to selectItem that locate the item by its title or by its panel component.
	 */
	public void selectItemByTitle(final String title);
	public void selectItemByComponent(final JComponent panelComponent);

	public void addHeaderComponent(JComponent comp);
	public void removeHeaderComponent(JComponent comp);
	
	public void addListener(final SearchPanelListener listener);
	public void removeListener(final SearchPanelListener listener);
}
