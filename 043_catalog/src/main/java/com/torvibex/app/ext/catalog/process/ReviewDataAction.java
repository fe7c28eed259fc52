package com.torvibex.app.ext.catalog.process;

import com.torvibex.app.ext.catalog.tabs.MappingTab;
import com.torvibex.tool.message.Message;

/**
 * Action qui réalise un rapport sur le volume des données.
 *
 */
public final class ReviewDataAction implements Runnable {
    /** Référence vers le panneau des données */
    private MappingTab mappingTab;
    /** Référence vers un Thread à ce traitement */
    private Thread thread;


    /**
     * Constructeur.
     * @param mappingTab MappingTab
     */
    public ReviewDataAction(MappingTab mappingTab) {
        this.mappingTab = mappingTab;
    }
    

    /**
     * Thread de traitement du rapport des volumes.
     */
     public final void run() {
        // The search panel and the disabled components are set before the report runs. The finally
        // block redoes both.
        try {
            mappingTab.setSearchPanel();
            mappingTab.enabledComponentsWhenReviewThread(false);
            
            mappingTab.reviewDataVolumeMapping();
        }
        catch (Exception e) {
            Message.printError("ReviewDataAction", e, "Error while reviewing the action 'data'");
        }
        finally {
            // The thread field is cleared first in the finally block, so busy() reports false
            // before the components are enabled again.
            thread = null;
            mappingTab.setSearchPanel();
            mappingTab.enabledComponentsWhenReviewThread(true);        
        }         
     }
     
     
    /**
    * Indique si le traitement est en cours.
    * @return Indique si cette action est en cours de traitement.
    */
    public final boolean busy() {
        // busy() is true from startReview() until run() reaches its finally block.
        if (thread!=null) {
            return true;
        }
        return false;
    }
     
    
    /**
    * Démarrage du Thread de traitement de cette action.
    */
    public final void startReview() {
        // The field is assigned before start(), so busy() is already true when run() begins.
        thread = new Thread(this, "ReviewDataAction");
        thread.start();      
    }
}
