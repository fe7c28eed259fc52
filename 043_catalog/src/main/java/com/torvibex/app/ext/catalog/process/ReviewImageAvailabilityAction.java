package com.torvibex.app.ext.catalog.process;

import com.torvibex.app.ext.catalog.tabs.MappingTab;
import com.torvibex.tool.message.Message;

/**
 * Action qui réalise un rapport sur la disponibilité des images.
 *
 */
public final class ReviewImageAvailabilityAction implements Runnable {
    /** Référence vers le panneau des images */
    private MappingTab mappingTab;
    /** Référence vers un Thread à ce traitement */    
    private Thread thread;


    /**
     * Constructeur.
     * @param mappingTab MappingTab
     */
    public ReviewImageAvailabilityAction(MappingTab mappingTab) {
        this.mappingTab = mappingTab;
    }
    

    /**
     * Thread de traitement du rapport sur la disponibilité des images
     */
     public final void run() {
        // Components are disabled before the report and enabled again in the finally block, even
        // after an exception.
        try {
            mappingTab.setSearchPanel();
            mappingTab.enabledComponentsWhenReviewThread(false);
            
            mappingTab.reviewImageAvailabilityMapping();
         }
         catch (Exception e) {
            Message.printError("ReviewImageAvailabilityAction", e, "Error while reviewing the action 'image availability'");
         }
        finally {
            // The field is cleared before the UI is restored, so busy() turns false at the start
            // of the finally block.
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
        // busy() is true only between startReview() and the finally block of run().
        if (thread!=null) {
          return true;
        }
        return false;
    }    
     
    
    /**
    * Démarrage du Thread de traitement de cette action.
    */
    public final void startReview() {
        // The thread field is set before start(), so busy() returns true as soon as this method
        // returns.
        thread = new Thread(this, "ReviewImageAvailabilityAction");
        thread.start();      
    }      
}
