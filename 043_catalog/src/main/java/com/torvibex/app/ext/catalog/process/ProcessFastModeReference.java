package com.torvibex.app.ext.catalog.process;

import com.torvibex.app.ext.catalog.resources.model.ResourceData;
import com.torvibex.app.ext.catalog.tabs.ReferenceTab;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * Mode rapide de traitement de l'analyse du référentiel.
 *
 */
public final class ProcessFastModeReference implements Runnable {
    /** Référence vers le panneau du référentiel */
    private ReferenceTab referenceTab;
    /** Identifiant du jeux de données à sélectionner après le traitement */
    private String resourceDirName;
    /** Rafraichir la liste des fichiers envoyés */
    private boolean refreshUploadResources;


    /**
     * Créé un Thread pour le traitement des jeux de données en mode rapide. 
     * @param referenceTab TabPanel qui réalise ce processus
     * @param resourceDirName Identifiant du jeux de données à sélectionner après le traitement.
     * @param refreshUploadResources Si vrai indique que la liste des fichiers envoyés sera rafraichie.
     */
    public ProcessFastModeReference(ReferenceTab referenceTab, String resourceDirName, boolean refreshUploadResources) {
        // The constructor only stores its arguments. Processing starts with startProcess().
        this.referenceTab = referenceTab;
        this.resourceDirName = resourceDirName;
        this.refreshUploadResources = refreshUploadResources; 
    }


     /**
     * Traite à nouveau chaque jeux de données et met à jour ceux à afficher.
     *  
     * @param referenceTab TabPanel qui réalise ce processus
     */
    protected static void process(ReferenceTab referenceTab) {
        // Exceptions are logged here and not rethrown, so run() always reaches its finally block.
        try {
            Message.print("ProcessFastModeReference", "--- Process the fast mode option ---");
            
            // Process tous les resources
                ArrayList resourceList = referenceTab.getAllResources();
                Message.print("ProcessFastModeReference", "Number of resources : "+resourceList.size() );
                // The loop is by index so that set(index) can replace entries in place. An empty
                // list does nothing.
                for (int index=0; index<resourceList.size(); index++) {
                    ResourceData data = (ResourceData)resourceList.get(index);
                    // Process
                    data = referenceTab.getResourceData(data.getResourceDirName());
                    // On null, the old entry is kept and the loop continues with the next
                    // resource.
                    if (data==null) {
                        Message.printError("ProcessFastModeReference", "Error while get resource data" );
                    }
                    else {
                        resourceList.set(index, data); // replace 
                        // Only data accepted by showResourceData is passed to setNewResourceData.
                        if (referenceTab.showResourceData(data)) {
                            referenceTab.setNewResourceData(data);                            
                        }                        
                    }
                }
         }
        catch (Exception e) {
            // Any exception ends the loop, and the remaining resources are left unprocessed.
            Message.printError("ProcessFastModeReference", e, "Error while processing fast mode");
        }
    }


    /**
     * Thread processus 
     */
    public final void run() {
        try {
            Message.print("ProcessFastModeReference", "Start Thread");   
            // Fast mode is cleared first, so it is off even when processing fails.
            referenceTab.setFastMode(false);
            referenceTab.setProcessMode(true);
            referenceTab.setComponentsWhenProcessThread();

             // This call is made after process mode and the components have been set.
             process(referenceTab);
        }
        catch (Exception e) {
            Message.printError("ProcessFastModeReference", e, "Error while processing");
        }
        finally {
            // The finally block resets process mode and the components on every path, then selects
            // the requested dataset.
            referenceTab.setProcessMode(false);   
            referenceTab.setComponentsWhenProcessThread();        
            referenceTab.selectResourceInTable(resourceDirName);           
            referenceTab.createOverlayObjectList();            
            referenceTab.setControlPanels(); // Refresh 

            // The upload list is refreshed only when this was requested at construction.
            if (refreshUploadResources) {
                referenceTab.doRefreshUploadResources();
            } 
        }           
    }
    

    /**
     * Lancement du Thread
     */
    public final void startProcess() {
        // A new thread is started on each call, and the method returns at once.
        Thread thread = new Thread(this);
        thread.start();     
    }    
}
