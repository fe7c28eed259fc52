package com.torvibex.orbitx.uif.mapping;

import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * Manager for all middle layer asset-inventory functionality.
 */
public final class AssetInventoryManager {

    /**
     * List with down listeners.
     */
    private ArrayList<IAssetInventoryDownListener> downListeners = new ArrayList<IAssetInventoryDownListener>();

    /**
     * Does this manager have down listeners?
     *
     * @return true, if a down listener has been added
     */
    public final boolean hasDownListeners() {
        // True as soon as one listener is registered. A listener added twice counts twice.
        if (downListeners.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Add a down listener to this manager.
     *
     * @param listener to add
     */
    public final void addDownListener(IAssetInventoryDownListener listener) {
        Message.print("AssetInventoryManager", "Add asset-inventory down listener" + listener);
        // There is no duplicate check. A listener added twice is called twice per dispatch and
        // needs two removals.
        downListeners.add(listener);
        Message.print("AssetInventoryManager", downListeners.size() + " asset-inventory down listeners");
    }

    /**
     * Remove a down listener from this manager.
     *
     * @param listener to remove
     */
    public final void removeDownListener(IAssetInventoryDownListener listener) {
        Message.print("AssetInventoryManager", "Remove asset-inventory down listener");
        // ArrayList.remove drops only the first equal entry. Removing a listener that was never
        // added changes nothing.
        downListeners.remove(listener);
        Message.print("AssetInventoryManager", downListeners.size() + " asset-inventory down listeners");
    }

    /**
     * Checks whether wizard to export theme can be opened.
     *
     * @return true if the wizard can be opened
     */
    public final boolean canOpenExportThemeWizard() {
        // Loops over an array copy, so a listener that adds or removes listeners during the
        // callback causes no ConcurrentModificationException. The first true wins, and with no
        // listeners the answer is false.
        for (IAssetInventoryDownListener listener : downListeners.toArray(new IAssetInventoryDownListener[0])) {
            if (listener.canOpenExportWizard()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calls for all listeners to open wizard to export a theme.
     *
     * @param dataSetName name of the data set to handle
     */
    public final void openExportThemeWizard(String dataSetName) {
        Message.print("AssetInventoryManager", "Number of asset-inventory-down-listeners : " + downListeners.size());
        // Every listener is called in registration order, with no result and no early stop.
        for (IAssetInventoryDownListener listener : downListeners.toArray(new IAssetInventoryDownListener[0])) {
            listener.openExportWizard(dataSetName);
        }
    }

    /**
     * Calls for all listeners to open wizards to open a theme.
     */
    public final void showOpenThemeWizards() {
        Message.print("AssetInventoryManager", "Number of asset-inventory-down-listeners : " + downListeners.size());
        for (IAssetInventoryDownListener listener : downListeners.toArray(new IAssetInventoryDownListener[0])) {
            listener.showOpenThemeWizard();
        }
    }

    /**
     * Checks whether a theme can be closed.
     *
     * @return true if the theme can be closed
     */
    public final boolean canCloseTheme() {
        Message.print("AssetInventoryManager", "Number of asset-inventory-down-listeners : " + downListeners.size());
        // The first listener that says yes decides. Later listeners are not asked, and with no
        // listeners the theme counts as not closable.
        for (IAssetInventoryDownListener listener : downListeners.toArray(new IAssetInventoryDownListener[0])) {
            if (listener.canCloseTheme()) {
                return true;
            }
        }
        return false;
    }
}
