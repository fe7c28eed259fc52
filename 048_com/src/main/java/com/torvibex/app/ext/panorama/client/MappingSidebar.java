/*
 * Builds a sidebar panel whose combo box holds one entry for each photo viewer of the panorama
 * viewer that has alternative photos, and each entry owns its own photo browser listing those
 * photos' files. refreshSidebar rebuilds the combo model whenever the sidebar area reports a panel
 * visibility change. It then shows the selected entry's browser and highlights that viewer's
 * current photo in it. Selecting or hovering a photo in a list maps its file back to the matching
 * alternative wrapper, which goes to the photo viewer or to the viewing manager's hotspot display.
 * The updating flag keeps the listeners from reacting while the code changes combo or list
 * selections itself.
 */
package com.torvibex.app.ext.panorama.client;

import com.torvibex.app.ext.backdrop.photolocator.NoMapInterface;
import com.torvibex.app.ext.panorama.ExtensionManager;
import com.torvibex.app.ext.panorama.client.util.AlternativeThumbnailProvider;
import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.panorama.publics.IPhotoViewer;
import com.torvibex.app.ext.photolocator.PhotoLocator;
import com.torvibex.app.ext.photolocator.photo.Photo;
import com.torvibex.app.ext.photolocator.photo.PhotoBrowser;
import com.torvibex.app.gps_photography.photolist.PhotoList;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.app.framework.workspace.SideBarArea;
import com.torvibex.app.framework.workspace.SideBarAreaListener;
import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Sidebar listing the alternative photos of each photo viewer and keeping
 * the photo list selection in sync with the viewers.
 */
public final class MappingSidebar implements PhotoList.Listener<Photo>,
        SideBarAreaListener, ItemListener {
    
    /**
     * Supplies the application workspace, the desktop, and the panorama viewer whose photo viewers
     * populate the combo.
     */
    private ExtensionManager extensionManager;
    
    /**
     * Component returned by getComponent; its isShowing state decides whether refreshSidebar and
     * selectPhoto do any work.
     */
    private JPanel rootPanel;
    
    /**
     * Each item is an ItemHolder wrapping a PhotoListViewer, and the lookup methods below cast on
     * that basis.
     */
    private JComboBox viewerCombo;
    
    /**
     * Holds at most one child, the browser component of the selected combo entry, which
     * refreshViewerPanel replaces.
     */
    private JPanel viewerPanel;
    
    /**
     * True while the sidebar itself replaces the combo model or selects a list photo, so
     * itemStateChanged and photoSelectionChanged ignore the events those changes fire. Both the
     * normal path and the catch blocks reset it so later user events are not swallowed.
     */
    private boolean updating;
    
    
    
    public MappingSidebar (ExtensionManager extensionManager) 
            throws Exception {
        
        this.extensionManager = extensionManager;
        this.extensionManager.getApplication().getWorkspace().getSidebarArea().
                addListener(this);
        
        // combobox label
        JLabel comboboxLabel = OrbitComponents.createLabel (
                Settings.getLanguage("ext_panorama.sidebar.label.alternative_images", 
                "Alternative images") + " : ");
        // combobox
        viewerCombo = OrbitComponents.createComboBox();
        // A user pick in the combo reaches itemStateChanged, which swaps the browser shown below.
        viewerCombo.addItemListener(this);
        // sub panel
        JPanel subPanel = OrbitComponents.createPanel(new HorizontalLayout());
        // Bottom padding of 5 pixels separates the label and combo row from the browser
        // underneath.
        subPanel.setBorder(new EmptyBorder(0, 0, 5, 0));
        subPanel.add(comboboxLabel, HorizontalLayout.place(0));
        subPanel.add(viewerCombo, HorizontalLayout.place(0));
        // viewer panel
        viewerPanel = OrbitComponents.createPanel(new BorderLayout());
        // root panel
        rootPanel = OrbitComponents.createPanel(new BorderLayout());
        // The label and combo row sits on top, and the browser area takes the remaining space.
        rootPanel.add(subPanel, BorderLayout.NORTH);
        rootPanel.add(viewerPanel, BorderLayout.CENTER);
        
        // The first fill happens only if rootPanel is already showing; otherwise an empty model is
        // installed and the combo is disabled until a later visibility change.
        refreshSidebar();
    }
    
    
    
    //##################################################################
    // Public methods
    //##################################################################
    
    public JComponent getComponent() {
        return rootPanel;
    }
    
    
    public IPanoramaViewer getPanoramaViewer() {
        return extensionManager.getPanoramaViewer();
    }
    
    
    /**
     * Returns null when the panorama viewer has no project data type, and every caller treats null
     * as nothing to show or select.
     */
    public static Project getProject(IPanoramaViewer panoramaViewer) {
        MoMaDataType camDt = panoramaViewer.getProjectDataType();
        if (camDt == null) {
            return null;
        }
        Project project = camDt.getProject();
        return project;
    }
    
    
    /**
     * Linear search by object identity over the combo entries. It returns null when the viewer got
     * no entry at the last refresh, either because it had no alternatives or because the sidebar
     * was hidden.
     */
    public PhotoList<Photo> getPhotoList (IPhotoViewer photoViewer) {
        DefaultComboBoxModel model = (DefaultComboBoxModel)viewerCombo.getModel();
        for (int i=0; i<model.getSize(); i++) {
            ItemHolder itemHolder = (ItemHolder)model.getElementAt(i);
            PhotoListViewer thisContainer = (PhotoListViewer)itemHolder.getObject();
            if (thisContainer.getPhotoViewer() == photoViewer) {
                return thisContainer.getPhotoList();
            }
        }
        return null;
    }
    
    
    /**
     * Reverse of getPhotoList: finds which viewer owns a given browser list by identity, or
     * returns null.
     */
    public IPhotoViewer getPhotoViewer (
            PhotoList<Photo> photoList) {
        
        DefaultComboBoxModel model = (DefaultComboBoxModel)viewerCombo.getModel();
        for (int i=0; i<model.getSize(); i++) {
            ItemHolder itemHolder = (ItemHolder)model.getElementAt(i);
            PhotoListViewer thisContainer = (PhotoListViewer)itemHolder.getObject();
            if (thisContainer.getPhotoList() == photoList) {
                return thisContainer.getPhotoViewer();
            }
        }
        return null;
    }
    
    
    /**
     * Returns null when the combo is empty, which happens when the sidebar was hidden or no viewer
     * had alternatives.
     */
    private PhotoListViewer getSelectedViewer() {
        Object ob = viewerCombo.getSelectedItem();
        if (ob == null) {
            return null;
        }
        ItemHolder itemHolder = (ItemHolder)ob;
        PhotoListViewer container = (PhotoListViewer)itemHolder.getObject();
        return container;
    }
    
    
    
    //##################################################################
    // Refresh sidebar
    //##################################################################
    
    private void refreshViewerPanel() {
        
        // The old browser is removed first so only the selected entry's component is ever
        // displayed.
        viewerPanel.removeAll();
        
        PhotoListViewer container = getSelectedViewer();
        if (container != null) {
            JComponent photoPanel = container.getPhotoComponent();
            viewerPanel.add(photoPanel, BorderLayout.CENTER);
            // select the active photo
            IPhotoViewer photoViewer = container.getPhotoViewer();
            // Highlights the viewer's current map object in the list that has just been shown.
            selectPhoto(photoViewer);
        }
        
        // Swing does not lay out again after removeAll and add on its own, so revalidate and
        // repaint make the change visible.
        viewerPanel.revalidate();
        viewerPanel.repaint();
    }
    
    
    
    
    /**
     * Rebuilds every entry from scratch, with a new PhotoLocator and photo list per viewer, into a
     * fresh model. The previous selection is restored by matching the photo viewer, and the
     * browser panel is refreshed once at the end, even after an error.
     */
    public void refreshSidebar() {
        
        try {
            
            DefaultComboBoxModel model = new DefaultComboBoxModel();
            
            // fill in the combobox
            if (rootPanel.isShowing()) {
                IPanoramaViewer panoramaViewer = getPanoramaViewer();
                Project project = getProject(panoramaViewer);
                if (project != null) {
                    int count = panoramaViewer.getPhotoViewerCount();
                    for (int i=0;i<count; i++) {
                        IPhotoViewer photoViewer = 
                                panoramaViewer.getPhotoViewer(i);
                        ObjectWrapper[] list = 
                                photoViewer.getAlternativePhotos();
                        // Viewers without alternative photos get no combo entry.
                        if ((list != null) && (list.length > 0)) {
                            
                            PhotoSpatialViewer psv = 
                                    new PhotoSpatialViewer(photoViewer.getSpatialViewer());
                            // Thumbnails are 234 pixels wide, and the height keeps the panorama
                            // image's aspect ratio. For example, an 8000×4000 image gives
                            // coefReduce ≈ 34.19 and height 117, while 6000×2000 gives ≈ 25.64 and
                            // height 78. Without a panorama image the default height of 117 stays.
                            int width = 234;
                            int height = 117;
                            PanoramaPhotoData photoData = 
                                    psv.getPhotoData();
                            if (photoData != null) {
                                PhotoImage panoImage = 
                                        photoData.getPanoImage();
                                if (panoImage != null) {
                                    int originalWidth = 
                                            panoImage.getWidth();
                                    double coefReduce = 
                                            (double)originalWidth / (double)width;
                                    int originalHeight = 
                                            panoImage.getHeight();
                                    height = (int)
                                            ((double)originalHeight / coefReduce);
                                }
                            }
                            
                            AlternativeThumbnailProvider thumbnailProvider = 
                                    new AlternativeThumbnailProvider(this);
                            // Each viewer gets its own locator with thumbnails sized width by
                            // height, and map linking is turned off on the next line.
                            PhotoLocator photoLocator = 
                                    new PhotoLocator(extensionManager.getDesktop(),
                                    thumbnailProvider, new NoMapInterface(), 
                                    10, width, height, 3);
                            photoLocator.setLinkWithMap(false);
                            
                            PhotoBrowser browser = 
                                    photoLocator.getBrowser();
                            PhotoList<Photo> photoList = 
                                    browser.getPhotoList();
                            // Registering here routes selection and hover in this list to
                            // photoSelectionChanged and photoHovered; the thumbnail provider is
                            // handed the same list.
                            photoList.addListener(this);
                            thumbnailProvider.setPhotoList(photoList);
                            
                            ArrayList paths = new ArrayList();
                            for (int j=0; j<list.length; j++) {
                                ObjectWrapper wr = list[j];
                                String[] names = 
                                        project.getType().getPhotoImageFileNames(wr);
                                // Only wrappers resolving to exactly one image file are listed, so
                                // the browser can hold fewer photos than there are alternatives.
                                if ((names != null) && (names.length == 1)) {
                                    paths.add(new File(names[0]));
                                }
                            }
                            File[] files = (File[])paths.toArray(new File[0]);
                            browser.setFiles(files);
                            
                            String sviewerId = photoViewer.getSpatialViewer().getViewerId();
                            PhotoListViewer 
                                    listViewer = new PhotoListViewer(photoList, photoViewer, 
                                    photoLocator.getComponent());
                            String str_view = 
                                    Settings.getLanguage("ext_panorama.sidebar.label.view", 
                                    "View");
                            // The combo label is the localized word for "View" followed by the
                            // spatial viewer id.
                            String itemstr = str_view + " " + sviewerId;
                            ItemHolder itemHolder = 
                                    new ItemHolder(listViewer, itemstr);
                            model.addElement(itemHolder);
                        }
                    }
                }
            }
            
            // An empty model disables the combo so there is nothing to pick.
            if (model.getSize() == 0) {
                viewerCombo.setEnabled(false);
            }
            else{
                viewerCombo.setEnabled(true);
            }
            
            // select the last selection
            updating = true;
            // The previous selection is read from the old model before setModel replaces it;
            // updating is already true, so the resulting item events do not refresh the panel
            // early.
            PhotoListViewer panoramaContainer = getSelectedViewer();
            IPhotoViewer photoViewerSelected = null;
            if (panoramaContainer != null) {
                photoViewerSelected = 
                        panoramaContainer.getPhotoViewer();
            }
            viewerCombo.setModel(model);
            if (photoViewerSelected != null) {
                for (int i=0; i<model.getSize(); i++) {
                    ItemHolder itemHolder = (ItemHolder)model.getElementAt(i);
                    PhotoListViewer container = (PhotoListViewer)itemHolder.getObject();
                    // Viewer identity is the key because every PhotoListViewer is newly built on
                    // each refresh.
                    if (container.getPhotoViewer() == photoViewerSelected) {
                        viewerCombo.setSelectedIndex(i);
                        break;
                    }
                }
            }
            updating = false;
        }
        catch (Exception ex) {
            // updating is reset here as well, otherwise every later combo and list event would be
            // ignored.
            Message.printError("MappingSidebar", ex, "Error while fill in the " +
                    "combobox of the sidebar.");
            updating = false;
        }
        
        
        // refresh panel
        refreshViewerPanel();
    }
    
    
    
    
    /**
     * Does nothing unless the sidebar is showing, the viewer has a list, and a project exists. It
     * resolves the viewer's current map object to a single file and selects the list photo with
     * the same file name. The updating flag stops that selection from being sent back to the
     * viewer through photoSelectionChanged.
     */
    public void selectPhoto (IPhotoViewer photoViewer) {
        
        if (photoViewer == null) {
            return;
        }
        
        try {
            
            if (!rootPanel.isShowing()) {
                return;
            }
            
            PhotoList<Photo> photoList = getPhotoList(photoViewer);
            if (photoList == null) {
                return;
            }
            
            Project project = getProject(getPanoramaViewer());
            if (project == null) {
                return;
            }
            
            updating = true;
            ObjectWrapper wrRef = photoViewer.getMapObject();
            if (wrRef != null) {
                String[] refPaths = project.getType().getPhotoImageFileNames(wrRef);
                if ((refPaths != null) && (refPaths.length == 1)) {
                    File refFile = new File(refPaths[0]);
                    // The lookup uses only the file name, not the full path, and a photo that is
                    // not listed is silently skipped.
                    Photo photo = photoList.findPhoto(refFile.getName());
                    // photo may not be listed
                    if (photo != null) {
                        photoList.select(photo);
                    }
                }
            }
            updating = false;
        }
        catch (Exception ex) {
            Message.printError("MappingSidebar", ex, "Error while select photo " +
                    "in the list.");
            updating = false;
        }
    }
    
    
    
    /**
     * Returns the first alternative whose single resolved file path string equals photoFile's
     * path, or null. It also returns null when the viewer is null, has no alternatives, or any
     * step throws, for example with a null project.
     */
    public static ObjectWrapper getAlternativePhoto (
            Project project, IPhotoViewer photoViewer, File photoFile) {
        
        try {
            
            if (photoViewer == null) {
                return null;
            }
            
            ObjectWrapper[] list = photoViewer.getAlternativePhotos();
            if ((list == null) || (list.length == 0)) {
                return null;
            }
            
            for (int i=0; i<list.length; i++) {
                ObjectWrapper wr = list[i];
                String[] names = 
                        project.getType().getPhotoImageFileNames(wr);
                if ((names != null) && (names.length == 1)) {
                    String name_name = names[0];
                    File file = new File(name_name);
                    if (file.getPath().equals(photoFile.getPath())) {
                        return wr;
                    }
                }
            }
        }
        catch (Exception ex) {
            Message.printError("MappingSidebar", ex, "Error while get alternative " +
                    "photo.");
            return null;
        }
        return null;
    }
    
    
    
    //##################################################################
    // PhotoList listener
    //##################################################################
    
    @Override
    public void photoAdded(PhotoList<Photo> list, Photo photo) {
    }
    
    /**
     * Additions, changes, removals, clearing, double-clicks and right-clicks need no handling;
     * only selection and hover drive the viewers.
     */
    @Override
    public void photoChanged(PhotoList<Photo> list, Photo photo) {
    }
    
    @Override
    public void photoRemoved(PhotoList<Photo> list, Photo photo) {
    }
    
    
    
    /**
     * Translates a user selection in one browser list into selectPhotoFromSidebar on the viewer
     * owning that list. Each missing piece (list, selected photo, file, project, owner viewer,
     * matching alternative) ends the call quietly.
     */
    public void photoSelectionChanged(PhotoList<Photo> list) {
        
        try {
            
            if (updating) {
                return;
            }
            
            if (list == null) {
                return;
            }
            
            Photo photoOrigin = list.getSelectedPhoto();
            if (photoOrigin == null) {
                return;
            }
            
            File photoFile = photoOrigin.getFile();
            if (photoFile == null) {
                return;
            }
            
            Project project = getProject(getPanoramaViewer());
            if (project == null) {
                return;
            }
            
            IPhotoViewer photoViewer = getPhotoViewer(list);
            if (photoViewer == null) {
                return;
            }
            
            ObjectWrapper wrAlternative = getAlternativePhoto(project, 
                    photoViewer, photoFile);
            if (wrAlternative == null) {
                return;
            }
            
            // This call is skipped whenever the sidebar itself made the selection, through the
            // updating check above.
            photoViewer.selectPhotoFromSidebar(wrAlternative);
        }
        catch (Exception ex) {
            Message.printError("MappingSidebar", ex, "Error while photo " +
                    "selection changed.");
        }
    }
    
    
    public void photoSelectionDoubleclicked(PhotoList<Photo> list) {
    }
    
    
    public void photosCleared(PhotoList<Photo> list) {
    }
    
    
    public void photoSelectionRightclicked(PhotoList<Photo> list) {
    }
    
    
    /**
     * Unlike selection, hover has no updating guard and no try block, though getAlternativePhoto
     * catches its own errors. When no photo is hovered the hotspot display is cleared, and a
     * hovered file that matches no alternative also passes null, clearing it too.
     */
    public void photoHovered(PhotoList<Photo> list) {
        
        if (list == null) {
            return;
        }
        
        Photo photoOrigin = list.getHoveredPhoto();
        if (photoOrigin == null) {
            extensionManager.getDesktop().getViewingManager().
                    setDisplayHotspotWrapper(null);
            return;
        }
        
        File photoFile = photoOrigin.getFile();
        if (photoFile == null) {
            return;
        }
        
        Project project = getProject(getPanoramaViewer());
        if (project == null) {
            return;
        }
        
        IPhotoViewer photoViewer = getPhotoViewer(list);
        if (photoViewer == null) {
            return;
        }
        
        ObjectWrapper wrAlternative = getAlternativePhoto(project, 
                photoViewer, photoFile);
        extensionManager.getDesktop().getViewingManager().
                setDisplayHotspotWrapper(wrAlternative);
    }
    
    
    
    
    
    //##################################################################
    // SideBarAreaListener listener
    //##################################################################

    @Override
    public void changedVisiblePanel(SideBarArea sba, PluginPanel pp, 
            boolean open) {
        
        // Any panel opening or closing in the sidebar area triggers a full rebuild, which is how
        // the combo gets filled once rootPanel becomes visible.
        refreshSidebar();
    }

    

    //##################################################################
    // Combobox listener
    //##################################################################
    
    @Override
    public void itemStateChanged (ItemEvent ev) {
        
        // Ignores the events fired by setModel and setSelectedIndex inside refreshSidebar, which
        // refreshes the panel itself afterwards.
        if (updating) {
            return;
        }
        // A selection change fires DESELECTED for the old item and SELECTED for the new one;
        // reacting only to the latter refreshes the panel once per change.
        if (ev.getStateChange() == ItemEvent.DESELECTED) {
            return;
        }
        refreshViewerPanel();
    }
    
    
    
    
    //##################################################################
    // Inner classes
    //##################################################################
    
    private final class PhotoListViewer {
        
        /**
         * Ties one viewer to the browser list and component built for it, so the lookups can map
         * in both directions.
         */
        PhotoList<Photo> photoList;
        
        IPhotoViewer photoViewer;
        
        private JComponent photoComponent;
        
        
        
        private PhotoListViewer (PhotoList<Photo> photoList, 
                IPhotoViewer photoViewer, JComponent photoComponent) {
            
            this.photoList = photoList;
            this.photoViewer = photoViewer;
            this.photoComponent = photoComponent;
        }
        
        
        
        public PhotoList<Photo> getPhotoList() {
            return photoList;
        }
        
        
        public IPhotoViewer getPhotoViewer() {
            return photoViewer;
        }
        
        
        public JComponent getPhotoComponent() {
            return photoComponent;
        }
        
        //end of inner PhotoListViewer class
    }
    
    //end of main class
}
