/*
 * Turns picks from the select function into an updated selection and opens the documents,
 * annotations and mapping images that the picked objects' attributes are marked to show
 * automatically. selectedObjects hands each pick straight to the Context, which decides how to
 * apply it. defaultAddNewSelections is a public routine for that step: it filters the old
 * selection and the picks by dataset, applies toggle or extend, and writes a sorted array into the
 * shared ObjectList in one replace call. For every pick it adds, it runs showAutoDocuments, which
 * scans the object's attribute definitions for the active properties. The constructor rejects null
 * for the context, the dataset list and the object list.
 */
package com.torvibex.orbitx.uif.selection;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.model.definition.AttributeContentTypes;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialImage;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.annotation.AnnotationDataSet;
import com.torvibex.orbitx.uif.annotation.AnnotationStorage;
import com.torvibex.orbitx.uif.annotation.AttributeLink;
import com.torvibex.orbitx.uif.annotation.AttributeLinkCloser;
import com.torvibex.orbitx.uif.annotation.function.AnnotationFunctionGroup;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.orbitx.uif.mapping.MappingManager;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.standard.SelectFunctionListener;
import com.torvibex.tool.document.Document;
import com.torvibex.tool.message.Message;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * The SelectionManager is the object that performs the interaction between the SelectFunction and its context.
 *
 */
public final class SelectionManager implements SelectFunctionListener {

    /** The context that helps to process new selections */
    public static interface Context {

        /** Accesses the annotation function group */
        AnnotationFunctionGroup getAnnotationFunctionGroup();

        /** Accesses the mapping manager */
        MappingManager getMappingManager();

        /** Adds new selections */
        void addNewSelections(SelectionManager selectionManager, final ObjectWrapper[] wrappers, final boolean toggle,
                final boolean extend);
    }

    /** The context that is connected to this SelectionManager */
    private Context context;

    /** The dataset list used by the selection tool */
    private DataSetList dataSetList;

    /** The selected objects is the list of objects that are currently selected */
    private ObjectList selectedObjects;

    /**
     * Creates a new SelectionManager.
     * 
     * @param context The current context.
     * @param dataSetList The dataset list.
     * @param selectedObjects The list of selected objects.
     */
    public SelectionManager(Context context, DataSetList dataSetList, ObjectList selectedObjects) {
        // All three collaborators must be present, so the getters and the later methods can use
        // them without null checks.
        if (context == null) {
            throw new IllegalArgumentException("SelectionManager : The context is null");
        }
        if (dataSetList == null) {
            throw new IllegalArgumentException("SelectionManager : The datasetlist is null");
        }
        if (selectedObjects == null) {
            throw new IllegalArgumentException("SelectionManager : The objectlist is null");
        }

        this.context = context;
        this.dataSetList = dataSetList;
        this.selectedObjects = selectedObjects;
    }

    /**
     * Returns the context.
     * 
     * @return Context
     */
    public final Context getContext() {
        return context;
    }

    /**
     * Returns the dataset list.
     * 
     * @return DataSetList
     */
    public final DataSetList getDataSetList() {
        return dataSetList;
    }

    /**
     * Returns the selected objects.
     * 
     * @return ObjectList
     */
    public final ObjectList getSelectedObjects() {
        return selectedObjects;
    }

    /**
     * Fires the documents following the specified selection.
     * 
     * @param dataSetName Name of the DataSet.
     * @param object Object.
     * @param asd AttributeSetDefinition.
     * @param attributeSets Array of available AttributeSet-s for this object.
     * @param attribute Index of attribute containing a URL.
     */
    public static void fireURLs(String dataSetName, SpatialInformationObject object, AttributeSetDefinition asd,
            AttributeSet[] attributeSets, int attribute) {
        // The attribute index picks a column within asd, and each attribute set of the object is
        // one instance, so one URL is resolved per instance; an empty array opens nothing.
        for (int v = 0; v < attributeSets.length; v++) {
            String url, urlShow;
            urlShow = url = AttributeContentTypes.getURL(asd, attribute, dataSetName, object, attributeSets[v]);
            // A failure for one instance is logged, and the loop goes on with the next instance.
            try {
                // The log line comes before the blank check, so even a blank URL is reported as
                // being shown.
                Message.print("SelectionManager", "Auto-showing document '" + urlShow + "'");
                // Blank or whitespace-only URLs are skipped rather than passed to openDocument.
                if (urlShow.trim().length() != 0) {
                    Document.openDocument(urlShow);
                }
            } catch (Exception er) {
                Message.printError("SelectionManager", er, "Error while auto-showing document '" + urlShow + "'");
            }
        }
    }


    /**
     * Shows the documents associated with the object referenced by the given ObjectWrapper.
     * 
     * @param objectWrapper ObjectWrapper.
     */
    private void showAutoDocuments(ObjectWrapper objectWrapper) {
        // The whole scan shares one try block, so an exception stops the remaining attributes of
        // this object, but the caller still goes on to update the selection.
        try {
            ModelDefinition model = objectWrapper.getModelDefinition();
            SpatialInformationObject object = objectWrapper.getObject();
            // Every attribute of every attribute set is checked, and the three property branches
            // below are independent: one attribute carrying several properties triggers each of
            // them, and each fetches the attribute sets again.
            for (int s = 0; s < model.getAttributeSetCount(); s++) {
                AttributeSetDefinition asd = model.getAttributeSet(s);
                for (int a = 0; a < asd.size(); a++) {
                    AttributeDefinition ad = asd.get(a);

                    /* Active hyperlinks */
                    if (AttributeContentTypes.hasProperty(ad, "active-hyperlink")) {
                        AttributeSet[] attributeSets =
                                object.getAttributeSets(objectWrapper.getDataSet(), model, asd);
                        fireURLs(objectWrapper.getDataSetName(), object, asd, attributeSets, a);
                    }

                    /* Active annotations */
                    if (AttributeContentTypes.hasProperty(ad, "active-annotations")) {
                        int a2 = a;
                        AttributeSet[] attributeSets =
                                object.getAttributeSets(objectWrapper.getDataSet(), model, asd);
                        AttributeSetDefinition asd2 = asd;
                        ObjectWrapper objectWrapper2 = objectWrapper;
                        SelectionManager sm2 = this;

                        // Without an annotation function group from the context, active
                        // annotations are skipped silently.
                        AnnotationFunctionGroup annotationFunctionGroup =
                                context
                                        .getAnnotationFunctionGroup();
                        if (annotationFunctionGroup != null) {

                            boolean needToShowAnnotationToolBar = false;

                            SpatialInformationObject o = objectWrapper2.getObject();
                            // One annotation dataset is opened per attribute set instance; the
                            // link names the client, dataset, model, object id, set name,
                            // attribute name and the instance index i.
                            for (int i = 0; i < attributeSets.length; i++) {
                                try {
                                    AttributeLink attributeLink =
                                            new AttributeLink(objectWrapper2.getDataSet().getOrbitClient(),
                                                    objectWrapper2.getDataSetName(), objectWrapper2.getModelId(), o.getObjectId(),
                                                    asd2.getName(), asd2.get(a2).getName(), i);
                                    AnnotationDataSet annotationDataSet =
                                            new AnnotationDataSet(AnnotationStorage.linkToAttribute(attributeLink));
                                    // The dataset is loaded through the group before the group
                                    // opens it.
                                    annotationDataSet.load(annotationFunctionGroup);
                                    annotationFunctionGroup.openDataSet(annotationDataSet);
                                    // The toolbar is wanted as soon as one link is writable;
                                    // read-only links are shown without it.
                                    if (!attributeLink.isReadOnly()) {
                                        needToShowAnnotationToolBar = true;
                                    }
                                    new AttributeLinkCloser(sm2.getSelectedObjects(), annotationFunctionGroup,
                                            annotationDataSet);
                                } catch (Exception er) {
                                    // A failing instance is logged, and the remaining instances
                                    // are still opened.
                                    Message.printError("SelectionManager", er, "Error while showing annotations");
                                }
                            }
                            // The viewport is invalidated and repainted once, after all instances,
                            // and only if there was at least one.
                            if (attributeSets.length > 0) {
                                I_ViewportComponent viewportComponent =
                                        annotationFunctionGroup.getManager().getViewportComponent();
                                viewportComponent.getViewport().invalidate();
                                viewportComponent.getComponent().repaint();
                            }
                            if (annotationFunctionGroup.getToolBar() != null) {
                                if (needToShowAnnotationToolBar) {
                                    annotationFunctionGroup.getToolBar().show();
                                }
                            }
                            // Tools are made visible whenever the group exists, even if no
                            // annotation dataset could be opened.
                            annotationFunctionGroup.setToolsVisible(true);
                        }
                    }

                    /* Active mapping images */
                    if (AttributeContentTypes.hasProperty(ad, "active-mapping-image")) {
                        AttributeSet[] attributeSets =
                                object.getAttributeSets(objectWrapper.getDataSet(), model, asd);
                        AttributeDefinition ad2 = ad;
                        AttributeSetDefinition asd2 = asd;
                        ObjectWrapper objectWrapper2 = objectWrapper;
                        SelectionManager sm2 = this;

                        String[] searchValues =
                                MappingManager.getSearchValues(objectWrapper.getObject(),
                                        objectWrapper.getModelDefinition(), asd, ad, attributeSets);
                        // If no search values come from the attribute, no photos are opened;
                        // otherwise they open around the object's focus coordinate.
                        if (searchValues.length != 0) {
                            CRSCoordinate coord =
                                    MappingManager.getFocusCoordinate(objectWrapper2.getDataSet(),
                                            objectWrapper2.getObject());
                            MappingManager mm = sm2.context.getMappingManager();
                            mm.openPhotosBySearchValues(searchValues, coord);
                        }
                    }
                }
            }
        } catch (Exception er) {
            Message.printError("SelectionManager", er, "Error while auto-showing documents");
        }
    }

    /**
     * Handle with new selected objects (SelectFunction listener).
     * 
     * @param object Array of selected objects.
     * @param toggle Toggle flag.
     * @param extend Extend flag.
     */
    @Override
    public final void selectedObjects(final ObjectWrapper[] object, final boolean toggle, final boolean extend) {
        try {
            // The context alone decides how to apply the picks; exceptions are logged so they do
            // not propagate back into the select function.
            context.addNewSelections(this, object, toggle, extend);
        } catch (Exception e) {
            Message.printError("SelectionManager", e, "Error while adding new selected objects");
        }
    }

    /**
     * Returns true if the specified dataset name is in the current selection/visibility.
     * @param dataSetName name of the dataset to check
     * @param onlyEditable specify if only the selected dataset is to be used to check if a dataset is in current selection
     * @param onlyVisible specify if only visible datasets are accepted
     * @return true if the dataset is accepted
     */
    private boolean isInDataSetSelection(String dataSetName, boolean onlyEditable, boolean onlyVisible){

        // onlyEditable takes precedence: when both flags are true, only the name of the dataset
        // selected in the list is compared, and visibility is ignored; when both are false, every
        // name is accepted.
        if (onlyEditable){
            // No selected item, no dataset on it, or no name on that dataset all count as not in
            // the selection.
            DataSetListItem item = getDataSetList().getSelected();
            if (item==null){
                return false;
            } else if (item.getDataSet()==null){
                return false;
            } else {
                String selectedName =
                    getDataSetList().getSelected().getDataSet().getDataSetName();
                if (selectedName==null){
                    return false;
                } else if (dataSetName.equals(selectedName)){
                    return true;
                } else{
                    return false;
                }
            }
        } else if (onlyVisible){
            // With onlyVisible, a name that is not found in the dataset list is rejected, just
            // like a hidden dataset.
            DataSetItem item = getDataSetList().find(dataSetName);
            if (item==null){
                return false;
            } else {
                return item.isVisible();
            }
        } else {
            return true;
        }

    }

    /**
     * Applies one batch of picks to the selection: in toggle mode a pick that is already selected
     * is removed; otherwise it is added. In extend mode the old selection is kept as well, and
     * with neither flag the result holds only the accepted picks of this batch. Example: selection
     * {A}, picks {A, B} with toggle gives {B}; with extend it gives {A, B}; with neither flag it
     * gives {A, B} built fresh.
     */
    public final void defaultAddNewSelections(final ObjectWrapper[] objects, final boolean toggle,
            final boolean extend,
            final boolean onlyEditable,
            final boolean onlyVisible) {
        try {
            // Membership and order follow ObjectWrapperComparator, so two wrappers it ranks equal
            // count as the same object for add, contains and remove.
            TreeSet<ObjectWrapper> newSelected = new TreeSet<ObjectWrapper>(new ObjectWrapperComparator());

            /* If toggle or extend mode, keep already selected objects */
            if (toggle || extend) {
                // Objects already selected are kept only if they still pass the dataset filter, so
                // entries from datasets that are now excluded drop out of the selection.
                ObjectWrapper[] alreadySelected = getSelectedObjects().list();
                for (int i = 0; i < alreadySelected.length; i++) {
                    ObjectWrapper objectWrapper = alreadySelected[i];

                    if (isInDataSetSelection(objectWrapper.getDataSetName(), onlyEditable, onlyVisible)){
                        newSelected.add(objectWrapper);
                    }
                }
            }

            /* Add all objects listed in the picked objects list */
            for (int i = 0; i < objects.length; i++) {
                // A pick is ignored if its dataset fails the filter, if it has no dataset or
                // model, or if its model is of the spatial image type.
                ObjectWrapper objectWrapper = objects[i];

                if (!isInDataSetSelection(objectWrapper.getDataSetName(), onlyEditable, onlyVisible)){
                    continue;
                }

                I_DataSet dataSet = objectWrapper.getDataSet();
                if (dataSet == null) {
                    continue;
                }
                ModelDefinition model = objectWrapper.getModelDefinition();
                if (model == null) {
                    continue;
                } else if (model.getSpatialObjectType() == SpatialImage.TYPE) {
                    continue;
                }

                // Toggle removes only objects already in the set. In extend mode, re-picking a
                // selected object leaves the set unchanged but still reaches the else branch, so
                // its auto documents open again.
                if (toggle && newSelected.contains(objectWrapper)) {
                    newSelected.remove(objectWrapper);
                } else {
                    newSelected.add(objectWrapper);
                    // Auto documents open during the loop, before the selection list is replaced.
                    showAutoDocuments(objectWrapper);
                }
            }

            int newSelectionSize = newSelected.size();
            // The set is copied into an array in comparator order.
            ObjectWrapper[] newSelection = new ObjectWrapper[newSelectionSize];
            Iterator<ObjectWrapper> iterator = newSelected.iterator();
            for (int i = 0; i < newSelectionSize; i++) {
                newSelection[i] = iterator.next();
            }
            // The list is replaced once, at the end; an exception earlier leaves the previous
            // selection in place, although documents may already have been opened.
            getSelectedObjects().replace(newSelection);
        } catch (Exception e) {
            // Errors are logged and not rethrown, so the caller cannot tell whether the replace
            // happened.
            Message.printError("SelectionManager", e, "Error while processing selected objects");
        }
    }

}
