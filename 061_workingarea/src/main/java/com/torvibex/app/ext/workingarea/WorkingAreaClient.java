/*
 * Adds a map-toolbar button that focuses a configured list of data sets, and offers the same
 * action through the WorkingArea interface. At creation the names are read from the extension's
 * key and handed to one FocusHandler. Opening registers that handler as an application listener
 * and adds the button, and closing unregisters the handler. createExtension must run before
 * opening or zooming, since both use the handler.
 */
package com.torvibex.app.ext.workingarea;

import com.torvibex.app.ext.workingarea.publics.WorkingArea;
import com.torvibex.app.framework.AbstractExtension;
import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.Application;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JButton;

/**
 * Allows to insert a {@linkplain WorkingAreaClient} in the application GUI.
 */
public final class WorkingAreaClient extends AbstractExtension implements WorkingArea, AppExtension {


    private Application application;
    private DataKey dataKey;
    private FocusHandler focusHandler;
    private JButton workingAreaButton;

    @Override
    public final void createExtension(final Application application, I_Service orbitService, final String extensionName, String extensionDirectory, int userLevel, DataKey key, Properties language) throws Exception {
        this.application = application;
        Settings.addLanguage(language);
        dataKey = key;
        // The key must be stored before this call, because the focus list is read from it. The
        // list is read only once, so later changes to the key are not picked up.
        focusHandler = new FocusHandler(getDefaultFocusDataSets());
        workingAreaButton = OrbitComponents.createButton(Resources.getImageIcon(Settings.getLanguage("torvibex.maptoolbar.home.icon")));
        workingAreaButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                focusHandler.focusDataSets(application);
            }
        });
    }

    @Override
    public final void openExtension() throws Exception {
        application.addListener(focusHandler);
        application.addCenterMapToolBar(workingAreaButton);
    }

    @Override
    public final void closeExtension() throws Exception {
        application.removeListener(focusHandler);
    }

    @Override
    public final String getExtensionName() {
        return "ext_workingarea";
    }

    @Override
    public final void saveToWorkspace(String path, DataKey key) {
        // NOTHING
    }

    @Override
    public final void loadFromWorkspace(String path, DataKey key) {
        // NOTHING
    }

    @Override
    public final Object getComponent(String instanceName) {
        return null;
    }

    @Override
    public final void activateWizard(String wizardName) {
        //NOTHING
    }

    public final String[] getDefaultFocusDataSets() {
        String children;
        // A missing FOCUSDATASETS entry gives null, not an empty array, and that null is passed on
        // to the FocusHandler.
        if((children = dataKey.getChildValue("FOCUSDATASETS", null)) == null) return null;
        ArrayList<String> focusList = new ArrayList<>();
        // StringTokenizer skips empty pieces, so "a,,b" yields only a and b. A blank piece such as
        // " " is still kept, and trimming turns it into an empty string.
        StringTokenizer tokenizer = new StringTokenizer(children, ",");
        String current;
        while(tokenizer.hasMoreTokens()) {
            current = tokenizer.nextToken();
            current = Settings.replaceMetaMappings(current.trim());
            focusList.add(current);
        }
        return focusList.toArray(new String[0]);
    }

    @Override
    public final void zoomToWorkingArea() {
        // This runs the same handler call as the toolbar button.
        focusHandler.focusDataSets(application);
    }
}
