package com.torvibex.app.ext.catalog.process;

import com.torvibex.app.ext.catalog.mapping.model.MappingRunData;
import com.torvibex.app.ext.catalog.mapping.model.MappingRunGroupData;
import com.torvibex.app.ext.catalog.tabs.MappingTab;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * Mode rapide de traitement du mapping.
 *
 */
public final class ProcessFastModeMapping implements Runnable {
    /** Référence vers le panneau de mapping */
    private MappingTab mappingTab;
    /** Identifiant du jeux de données à sélectionner après le traitement */
    private String resourceDirName;
    /** Rafraichir la liste des fichiers envoyés */
    private boolean refreshUploadResources;


    /**
     * Créé un Thread pour le traitement du mapping en mode rapide.
     * @param mappingTab TabPanel
     * @param resourceDirName Identifiant du jeux de données à sélectionner après le traitement.
     * @param refreshUploadResources Si vrai indique que la liste des fichiers envoyés sera rafraichie.
     */
    public ProcessFastModeMapping(MappingTab mappingTab, String resourceDirName, boolean refreshUploadResources) {
        // The constructor only stores its arguments. No work happens until startProcess() launches
        // run() on a new thread.
        this.mappingTab = mappingTab;
        this.resourceDirName = resourceDirName;
        this.refreshUploadResources = refreshUploadResources;
    }


    /**
     * Dans le cas où le "fast mode" est activé, un traitement est effectué 
     * de chaque mapping-runs et mapping-runs-groups.
     */
    protected static void process(MappingTab mappingTab) {
        // Every exception thrown while refreshing is caught here and only logged, so run() still
        // reaches its finally block normally.
        try {
            Message.print("ProcessFastModeMapping", "--- Process the fast mode option ---");
            
            // Process tous les mapping-runs
                ArrayList mappingRunList = mappingTab.getAllMappingRuns();
                // This logs the number of mapping-runs at the start of the pass. A count of 0
                // skips the loop and goes straight to the groups.
                Message.print("ProcessFastModeMapping", "Number of mapping-runs : "+mappingRunList.size() );
                // The loop is by index so that set(index) can replace each entry in the list
                // returned by getAllMappingRuns.
                for (int index=0; index<mappingRunList.size(); index++) {
                    MappingRunData data = (MappingRunData)mappingRunList.get(index);
                    // Process
                    data = mappingTab.getMappingRunData(data.getCatalogType(), data.getProjectDeclaration());
                    // On null, the old entry stays in the list and the loop moves to the next one,
                    // so one failure does not stop the pass.
                    if (data==null) {
                        Message.printError("ProcessFastModeMapping", "Error while get mapping-run data" );
                    }
                    else {
                        mappingRunList.set(index, data); // replace 
                        // Only data that showMappingRunData accepts is passed to
                        // setNewMappingRunData. Other entries are replaced in the list but not
                        // shown.
                        if (mappingTab.showMappingRunData(data)) {
                            mappingTab.setNewMappingRunData(data);                            
                        }                        
                    }
                }

            // Process tous les mapping-runs-groups
                ArrayList mappingRunGroupList = mappingTab.getAllMappingRunGroups();
                Message.print("ProcessFastModeMapping", "Number of mapping-run-groups : "+mappingRunGroupList.size() );
                // The groups follow the same rules as the runs. They are skipped entirely if the
                // run loop throws.
                for (int index=0; index<mappingRunGroupList.size(); index++) {
                    MappingRunGroupData data = (MappingRunGroupData)mappingRunGroupList.get(index);
                    // Process
                    data = mappingTab.getMappingRunGroupData(data.getCatalogType(), data.getProjectDeclaration());
                    if (data==null) {
                        Message.printError("ProcessFastModeMapping", "Error while get mapping-run-group data" );
                    }
                    else {
                        mappingRunGroupList.set(index, data); // replace 
                        if (mappingTab.showMappingRunGroupData(data)) {
                            mappingTab.setNewMappingRunGroupData(data);                            
                        }                        
                    }
                }
         }
        catch (Exception e) {
            // An exception stops all remaining entries of both lists, not just the current one.
            Message.printError("ProcessFastModeMapping", e, "Error while processing fast mode");
        }
    }


    /**
     * Thread processus 
     */
    public final void run() {
        try {
            Message.print("ProcessFastModeMapping", "Start Thread");   
            // Fast mode is turned off before any processing, so it stays off even if the
            // processing fails.
            mappingTab.setFastMode(false);
            mappingTab.setProcessMode(true);
            // Components are updated only after process mode is set, so they reflect the running
            // state.
            mappingTab.setComponentsWhenProcessThread();

            process(mappingTab);
        }
        catch (Exception e) {
            Message.printError("ProcessFastModeMapping", e, "Error while processing");
        }
        finally {
            // The finally block always resets process mode and the components, even after an
            // exception.
            mappingTab.setProcessMode(false);
            mappingTab.setComponentsWhenProcessThread();
            // The dataset given to the constructor is selected only after process mode is reset.
            mappingTab.selectResourceInTable(resourceDirName);
            mappingTab.createOverlayObjectList();
            
            mappingTab.setControlPanels(); // Refresh 
            
            // The upload list is refreshed only when the constructor asked for it.
            if (refreshUploadResources) {
                mappingTab.doRefreshUploadResources();
            } 
        }           
    }    


    /**
     * Lancement du Thread
     */
    public final void startProcess() {
        // Each call starts a new thread, and startProcess returns without waiting for it.
        Thread thread = new Thread(this);
        thread.start();     
    }     
}
