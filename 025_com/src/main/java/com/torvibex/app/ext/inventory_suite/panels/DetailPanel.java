/*
 * Shows an inventory header (a label, an annotation toggle and an optional memorize toolbar) above
 * an UpdatePanel, and reacts to the desktop's selected-object list. The constructor registers it
 * as a selection listener. In normal mode, changedObjects stores the single selected object's
 * theme and id in the client. When listening is off, it only re-shows the inventory if the current
 * object is among the new selection. The annotation toggle, handled in actionPerformed, opens an
 * annotation data set for the client's selected object and later saves and closes it, while the
 * dataSet field records whether this panel opened one.
 */
package com.torvibex.app.ext.inventory_suite.panels;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.uif.annotation.AnnotationDataSet;
import com.torvibex.orbitx.uif.annotation.AnnotationStorage;
import com.torvibex.orbitx.uif.annotation.AttributeLink;
import com.torvibex.orbitx.uif.annotation.AttributeLinkCloser;
import com.torvibex.orbitx.uif.annotation.function.AnnotationFunctionGroup;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectListListener;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OToolBar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;

/**
 * Een detail panel is verantwoordelijk voor het tonen van inventarisatie-velden. <br/>
 * Het zorgt er voor dat er objecten worden getoond op een juiste manier, en ook op een juiste manier geselecteerd
 * worden. Tevens zorgt het voor een juiste tabel met objecten (zie {@link com.torvibex.app.ext.inventory_suite.panels.UpdatePanel UpdatePanel})
 */
public class DetailPanel implements ObjectListListener,ToolAction.Listener{

        private InventorySuiteClient client;
        private JPanel panel;
        private JLabel inventarisatielabel;
        private UpdatePanel updatePanel;
        /**
         * Toggle action behind the show/hide annotation button; it is enabled only once
         * setLabelPanel labels an object with a name.
         */
        private ToolAction annotatieAction;
        private JToggleButton showanotationButton;
        private OToolBar memorizeToolbar;
        /**
         * True means a single selected object becomes the client's current object; false means
         * selection changes only re-show the current inventory.
         */
        private boolean listentoselection = true;
        /**
         * Set when this panel opens an annotation data set; closeAnnotationDataSet does nothing
         * while it is null.
         */
        private AnnotationDataSet dataSet;
        
    /**
     * Creëer een nieuw object detail panel. Daarbij wordt er een menubalk toegevoegd aan een normaal panel.
     * @param client the client in use
     */
        public DetailPanel(InventorySuiteClient client){

                this.client = client;
                // From here on, every selection change on the desktop reaches changedObjects.
                this.client.getDesktop().getSelectedObjectList().addListener(this);
                //Creeer de panels en voeg toe

                this.annotatieAction = ToolActionFactory.create("", "inventarisatie_suite.tab.data.button.toon","Show annotation", "", this);
                // Stays disabled until setLabelPanel receives a non-null name.
                this.annotatieAction.setEnabled(false);
                this.showanotationButton = this.annotatieAction.createToggleButton(false, true, false, true);

                this.inventarisatielabel = OrbitComponents.createLabel();
                this.updatePanel = new UpdatePanel(this.client);

                JPanel northpanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
                northpanel.add( OrbitComponents.createLabel(Settings.getLanguage("inventarisatie_suite.tab.data.label", "Inventory item") + " : ") );
                northpanel.add(this.inventarisatielabel);
                northpanel.add(this.showanotationButton);

                northpanel.setBorder( new EmptyBorder( 5, 0, 5, 0 ) );

                JPanel northern = OrbitComponents.createPanel(new BorderLayout());
                northern.add(northpanel, BorderLayout.WEST);
                // The toolbar comes from the update panel and may be null, in which case the east
                // slot stays empty.
                this.memorizeToolbar = updatePanel.getMemorizeToolbar();
                if (this.memorizeToolbar != null) {
                        northern.add(this.memorizeToolbar, BorderLayout.EAST);
                }

                this.panel = OrbitComponents.createPanel(new BorderLayout());
                this.panel.add(northern, BorderLayout.NORTH);
                this.panel.add(this.updatePanel.getComponent(), BorderLayout.CENTER);

                // Starts hidden; setMemorizeToolbarVisible also copes with a null toolbar.
                setMemorizeToolbarVisible(false);

        }

     /**
      * Switches changedObjects between its two modes; this takes effect on the next selection
      * change.
      */
     public void setListenToSelection(boolean value){
        this.listentoselection = value;
    }


    /**
     * Forgets the opened data set without closing it, so later closeAnnotationDataSet calls return
     * immediately.
     */
    public void clearAnnotationDataSet(){
        this.dataSet = null;
    }



    public boolean getListenToSelection(){
        return this.listentoselection;
    }

        /**
         * Selected shows the hide text and unselected shows the show text, the same pairing
         * actionPerformed uses.
         */
        public void setShowAnnotations(boolean showanotation) {

                if(!showanotation) {
                        this.showanotationButton.setText(Settings.getLanguage("inventarisatie_suite.tab.data.button.toon", "Show annotation"));
                }
                else{
                        this.showanotationButton.setText(Settings.getLanguage("inventarisatie_suite.tab.data.button.verberg", "Hide annotation"));
                }
                this.showanotationButton.setSelected(showanotation);
        }

        public void setMemorizeToolbarVisible(boolean memorizevisible) {

                if (this.memorizeToolbar != null) {
                        this.memorizeToolbar.setVisible(memorizevisible);
                }

        }

        /**
         * Opvragen van het component.
         * @return component
         */
        public JComponent getComponent() {return panel;}

    /**
     * Opvragen van het update panel.
     * @return update panel
     */
    public UpdatePanel getUpdatePanel() {
            return updatePanel;
        }

        /**
         * True hands the workspace null as its assistant panel; false installs the update panel's
         * second panel at 200 by 200 with a 38-pixel top border.
         */
        public void setWizardAssistantPanel(boolean visible) {
                if (visible) {
                        client.getWorkspace().setWizardAssistantPanel(null);
                }
                else {
                        JComponent wizardPanel = getUpdatePanel().getPanel2();
                        wizardPanel.setPreferredSize(new Dimension(200, 200));
                        wizardPanel.setBorder( new EmptyBorder( 38, 0, 0, 0 ) );
                        client.getWorkspace().setWizardAssistantPanel(wizardPanel);
                }
        }

        /**
         * De naam van het label wordt gemaakt. Daarbij wordt er gekeken naar de id van het object.
         * @param id de id van het object.
         * @param naam de naam van het object.
         */
    public void setLabelPanel(final String id, final String naam){
            // Every new label resets the toggle to its unselected show state and closes an
            // annotation set this panel opened.
            showanotationButton.setSelected(false);
            showanotationButton.setText(Settings.getLanguage("inventarisatie_suite.tab.data.button.toon", "Show annotation"));

            closeAnnotationDataSet();
            // A null id shows "-" whatever the name; otherwise id and name are joined by a space,
            // so id A1 with a null name prints "A1 null".
            inventarisatielabel.setText((id == null ? "-" : id + " "+naam));
            // Annotations can only be requested for an object that has a name.
            annotatieAction.setEnabled(naam != null);
            inventarisatielabel.repaint();

    }

        /**
         * Bij het actief invoeren van een object van een lijst, zal hier iets mee worden gebeuren, (nu nog niet).
         * @param list een lijst met objecten.
         */
    public void changedActiveObject(ObjectList list) {}

    /**
     * Verwijder de panels, resetten van de panels wordt door dit panel gedaan. Er wordt een lege inventaris id meegegeven.
     */
    public void clear() {
                // Same reset as setLabelPanel; after it the action is disabled and the update
                // panel is emptied with a null theme and id.
                showanotationButton.setSelected(false);
                showanotationButton.setText(Settings.getLanguage("inventarisatie_suite.tab.data.button.toon", "Show annotation"));

        closeAnnotationDataSet();
    	 
        annotatieAction.setEnabled(false);
        updatePanel.toonInventaris(null, null, true);

    }


    /**
     * Bij het veranderen van een object in de lijst, wordt er naar de DS en OG-obj-id gekeken,
     * die vervolgens in de client worden gezet. Daarbij wordt ook de DS-naam, het thema en de variant opgehaald.
     * @param newlist veranderde groep objecten.
     */
    public void changedObjects(ObjectList newlist) {
            

            if  (newlist != null){
                    Message.print("DetailPanel","-Object List : "+newlist.size());
            }


        Message.print("DetailPanel","Listen to selection : "+ listentoselection);
        // With listening off, a selection never changes the client's current object; it only
        // triggers a fresh toonInventaris when that object is in the new list.
        if (!listentoselection){

            if (newlist == null) {return;}
                 try {
                         String dsname = null; 
                         String og_obj_id = null;
                         String shortDsname = null;
                         String theme = null;
                       
                         ModelDefinition def = null; 
                        // Every wrapper is checked; entries whose data set has no description, or
                        // whose description has no theme, are skipped.
                        for (int i = 0; i < newlist.size(); i++) {


                                ObjectWrapper object = newlist.get(i);

                                if (object != null) {
                                        dsname = object.getDataSetName();


                                        def = this.client.getModelDefinition(dsname); 
                                       

                                        og_obj_id = InventorySuiteClient.getOG_OBJ_ID(def, object); //Dit is altijd OG-OBJ-ID

                                        shortDsname = this.client.getDescriptionByDataSetName(dsname);
                                        if (shortDsname == null){
                                             continue;
                                        }

                                        theme = this.client.getThemeByDescription(shortDsname);
                                        if (theme == null) continue;



                                        String oldid = this.client.getObjId();
                                        String oldtheme = this.client.getObjectTheme();


                                        // A match needs both theme and id equal to the client's
                                        // current ones; the first match re-shows the inventory and
                                        // ends the method, and no match leaves everything
                                        // unchanged.
                                        if(oldid != null && oldtheme != null && oldtheme.equals(theme) && oldid.equals(og_obj_id)){
                                            // het geselecteerde object is het huidige object: toon de inventaris opnieuw

                                            updatePanel.toonInventaris(oldtheme, oldid, true);
                                            return;
                                        }

                                }
                        }

                 }
                 catch(Exception sleuterExc){
                    // Lookup errors are reported and swallowed; the client state stays as it was.
                    Message.printError("DetailPanel", sleuterExc, "Update Inventory Object");
                 }
            return;
        }

          try {

        // In listening mode, anything other than exactly one object (a null list, none or several)
        // clears the panels and the client's current theme and id.
        if(newlist == null || newlist.size() != 1){
             client.clearPanels();
                client.setObjectTheme(null);
                client.setSelectedObjectId(null);
                 return;

        }
        
        ObjectWrapper object = newlist.get(0);
        // A null wrapper, an unknown data set theme or a missing description returns without
        // touching the client state.
        if (object == null) return;

         String theme = null;
         String OG_Obj_Id = null;
         String dataSetName = object.getDataSetName();

         theme = this.client.getThemeByDataSetName(dataSetName);
         // This theme only gates the update; the value actually stored comes from the description
         // lookup below.
         if (theme == null) return;

                ModelDefinition def = this.client.getModelDefinition(dataSetName);
                OG_Obj_Id = InventorySuiteClient.getOG_OBJ_ID(def, object);
     

         String shortDsname = this.client.getDescriptionByDataSetName(dataSetName);
                if (shortDsname == null) {
                        return;
                }

        // May be null; it is stored as the object theme regardless.
        String variant = this.client.getThemeByDescription(shortDsname);

        // These two client setters are the only effect of a successful single selection in this
        // method.
        this.client.setObjectTheme(variant);
        this.client.setSelectedObjectId(OG_Obj_Id);


          }
        catch (Exception e) {
            Message.printError("DetailPanel", e, "Changed objects");
         }

    }



    public void actionPerformed(ToolAction action) {
            // Only the annotation toggle is handled; the button's selection, already flipped by
            // the click, chooses between opening and closing.
            if (action == annotatieAction) {
                    try {
                            if (showanotationButton.isSelected()){

                                    /*
                                     * Get the selected object and its theme.
                                     */

                                    String objId = client.getSelectedObjectId();
                                    // Both the id and the theme come from the client, as last
                                    // stored by changedObjects, not from the current selection.
                                    String theme = client.getObjectTheme();

                                    Message.printDebug("DetailPanel","Theme : "+theme);
                                    String dataSetName = client.getDataSetNameByTheme(theme);
                                    Message.printDebug("DetailPanel","Corresponding DS : "+dataSetName);

                                    // The theme maps back to a data set name to find the wrapper,
                                    // whose attribute link then locates the annotation storage.
                                    ObjectWrapper object = client.findObject(dataSetName, objId);

                                    /*
                                     * Get the annotation storage.
                                     */

                                    AttributeLink link = client.getAttributeLink(object);
                                    AnnotationStorage annotationStorage = AnnotationStorage.linkToAttribute(link);

                                    /*
                                     * Controleer of het coördinatensysteem van de annotaties gelijk is aan dat van de view.
                                     */

                                    ViewDefinition def = client.getClientManager().getViewport().getViewDefinition();
                                    String _CRS = def.getCRS();
                                    // With no view CRS, the whole opening block is skipped, so
                                    // nothing opens and the button stays selected with its show
                                    // text; a differing storage CRS logs a message and returns in
                                    // that same state.
                                    if (_CRS != null && _CRS.length() != 0) {
                                            if(!_CRS.equals(annotationStorage.getCRS())){
                                                    Message.print("DetailPanel", "Annotation-CRS '" + annotationStorage.getCRS() + "' is not equal to the View-CRS '" + _CRS + "'");
                                                    return;
                                            }

                                            /*
                                             * Open de annotation Functie.
                                             */

                                            AnnotationFunctionGroup function = client.getAnnotatieFuncties();
                                            // Kept in the field so the close paths know this panel
                                            // opened the set.
                                            dataSet = new AnnotationDataSet(annotationStorage);
                                            dataSet.load(function);
                                            function.openDataSet(dataSet);



                                            /*
                                             * Activeer de Selectie handeling.
                                             */

                                            function.getSelectFunction().getStartAction().doAction();

                                            // Makes the annotation tool element visible; the
                                            // closing path passes null instead.
                                            client.getWorkspace().setElementVisible("torvibex_tools_annotation");

                                            /*
                                             * Activeer de AttributeLinkCloser, die ervoor zorgt dat als
                                             * een object geselecteerd wordt, de annotation mee wegvalt.
                                             */

                                            ObjectList selectedObjectList = client.getClientManager().getSelectedObjectList();
                                            // The closer is not kept here; it receives the
                                            // selection list, the function group and the data set.
                                            new AttributeLinkCloser(selectedObjectList, function, dataSet);

                                            showanotationButton.setText(Settings.getLanguage("inventarisatie_suite.tab.data.button.verberg", "Hide annotation"));


                                    }


                            }
                            else { //We weten nu dat het niet meer geselecteerd is.
                                    AnnotationFunctionGroup function = client.getAnnotatieFuncties();
                                    // als er een dataset geopend is, sla deze dan eerst op en sluit hem
                                    if(function.getCurrentDataSet() != null){
                                        // Nulling the field before save and close makes the
                                        // closeAnnotationDataSet call below return at once, so the
                                        // set is saved and closed only through these two actions.
                                        dataSet = null;
                                        function.getSaveDataSetAction().doAction();
                                        function.getCloseDataSetAction().doAction();
                                    }
                                    // When the function group had no open set, the field may still
                                    // be set; this call then checks again and finds nothing to
                                    // close.
                                    closeAnnotationDataSet();

                                   client.getWorkspace().setElementVisible(null);



                                   // Control returns to the client's select function before the
                                   // button text is reset.
                                   client.activatedSelectFunction();
                                    showanotationButton.setText(Settings.getLanguage("inventarisatie_suite.tab.data.button.toon", "Show annotation"));
                            }


            }
            catch (Exception e){
                    // Errors are reported and swallowed, and the toggle keeps whatever state it
                    // has.
                    Message.printError("DetailPanel", e, "Error bij het ophalen van een annotatie dataset.");
            }
          }
    }
/**
 * Sluit de huidige annotatie dataset, als deze panel er een geopend heeft.
 */
    private void closeAnnotationDataSet(){
    	// Returns unless this panel opened a set; otherwise it closes whichever set the function
    	// group currently holds, and leaves the field unchanged.
    	if (this.dataSet==null)
    		return;
        AnnotationFunctionGroup function = client.getAnnotatieFuncties();

        AnnotationDataSet dataSet = function.getCurrentDataSet();
        if (dataSet != null)
                function.closeDataSet(dataSet);
    }

}
