/*
 * Turns catalog-tab button, toolbar and context-menu actions on mapping runs and run-groups into
 * calls on the catalog services. Most actions read the current selection from the tab, return
 * early when nothing is selected, call CatalogExtern or CatalogExtension, then repaint or refresh
 * the tab. Edit, optimize and template actions first check whether the run or group is already
 * open and call openRun or openRunGroup if not. Those open helpers ask permission first, then
 * open, and show a warning dialog if opening fails. Batch remove and group actions work only on
 * the selected items whose catalog type matches the first selected item. Copy and paste share a
 * caller-owned list of run names, so copyMappingRuns must run before pasteMappingRuns has anything
 * to paste.
 */
package com.torvibex.app.ext.catalog.tabs;

import com.torvibex.app.ext.catalog.CatalogExtension;
import com.torvibex.app.ext.catalog.CatalogExtern;
import com.torvibex.app.ext.catalog.mapping.model.MappingRunData;
import com.torvibex.app.ext.catalog.mapping.model.MappingRunGroupData;
import com.torvibex.app.ext.mapping.util.CreateGeoreferenceFile;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.ProjectChecks;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JMenuItem;

public final class MappingActions {

    /**
     * The only state this class holds. Every action reaches the selection, the control center and
     * the services through it, so a null tab makes the first action fail with a
     * NullPointerException.
     */
    private MappingTab tab;

    public MappingActions(MappingTab tab) {
        this.tab = tab;
    }

    /**
     * Looked up through the control center on each call rather than cached, so every action uses
     * whatever extension the control center returns at that moment.
     */
    private CatalogExtension extension() {
        return tab.getControlCenter().getExtension();
    }

    /**
     * Also resolved on every call; nearly all catalog operations below go through this object,
     * keyed by catalog type.
     */
    private CatalogExtern catalogExtern() {
        return tab.getControlCenter().getCatalogExtern();
    }

    /*
     * ------------------------
     *  MAPPING RUN CONTEXT-MENU ACTIONS
     * ------------------------
     */
    protected final void closeMappingRun() {
        MappingRunData selectedMappingRun = null;

        // A null single selection means no run row is selected, and the action does nothing.
        if ((selectedMappingRun = tab.getSelectedMappingRun()) == null)
            return;

        // Only the catalog type and the table kind are passed, not the run's declaration, so which
        // project gets closed is decided by closeMappingProject for that type. The same kind key
        // is used when opening and when asking permission to open.
        catalogExtern().closeMappingProject(selectedMappingRun.getCatalogType(), "table_type_run");
    }

    /*
     * ------------------------
     *  MAPPING RUN-GROUP CONTEXT-MENU ACTIONS
     * ------------------------
     */
    protected final void closeMappingRunGroup() {
        MappingRunGroupData selectedMappingRunGroup = null;

        if ((selectedMappingRunGroup = tab.getSelectedMappingRunGroup()) == null) {
            return;
        }

        // Same close call as for a run, but with the run-group table kind key.
        catalogExtern().closeMappingProject(selectedMappingRunGroup.getCatalogType(), "table_type_run_group");
    }

    protected final void consolidateMappingRun() {
        MappingRunData selectedMappingRun = null;

        if ((selectedMappingRun = tab.getSelectedMappingRun()) == null)
            return;

        // Only brings the consolidation sidebar forward for the run's declaration; the run is not
        // opened or checked for being open here.
        catalogExtern().getConsolidationExtension().sidebarToFront(selectedMappingRun.getProjectDeclaration());
    }

    protected final void navigateToGeoreferencePointCloudSidebarMappingRun() {
        try {
            MappingRunData selectedMappingRun = null;
            if ((selectedMappingRun = tab.getSelectedMappingRun()) == null) {
                return;
            }
            // The view is switched first, with no arguments. The georeference listeners are then
            // given a File built from the run's project file path. An exception from either step
            // is logged and not passed to the caller.
            extension().getApplication().doAction("navigateToGeoreferencePointCloudSidebar", new Object[0]);
            CreateGeoreferenceFile.fireGeoreferenceMappingListeners(new File(selectedMappingRun.getProjectFile()));
        } catch (Exception ex) {
            Message.printError("MappingActions", ex, "Error while navigate to Georeference Point Cloud sidebar.");
        }
    }

    protected final void retainOrbitAttributesMappingRun() {
        try {
            MappingRunData selectedMappingRun = null;
            if ((selectedMappingRun = tab.getSelectedMappingRun()) == null) {
                return;
            }
            String projectFile = selectedMappingRun.getProjectFile();
            // The run's project file path is the only argument passed to the application action.
            extension().getApplication().doAction("retainOrbitAttributes",
                    new Object[]{projectFile});
        } catch (Exception ex) {
            Message.printError("MappingActions", ex, "Error while navigate to Strip Attributes sidebar.");
        }
    }

    /*
     * ------------------------
     *  TOOLBAR BUTTONS ACTIONS
     * ------------------------
     */
    /*
     * ------------------------
     *  TAB MAPPINGS
     * ------------------------
     */
    protected final void archiveList() {
        // The archive flag passed to updateArchiveMapping is the inverse of the checkbox. If the
        // checkbox is selected, every selected entry is updated with false; if it is not, every
        // entry is updated with true.
        boolean checkBoxListArchive = tab.isSelectedCheckBoxListArchive();
        Message.print("MappingActions", "Selected checkbox list archive : " + checkBoxListArchive);
        boolean archive = !checkBoxListArchive;
        ArrayList<ProjectDeclaration> archivedList = new ArrayList<>();

        // Only one kind of selection is processed per call: run-groups when the tab shows groups,
        // otherwise runs.
        if (tab.showRunGroups()) { // Run-Groups

            ArrayList<MappingRunGroupData> selectedMappingRunGroupList = null;
            if ((selectedMappingRunGroupList = tab.getSelectedMappingRunGroups()) != null) {
                if (selectedMappingRunGroupList.size() != 0) {
                    for (int index = 0; index < selectedMappingRunGroupList.size(); index++) {
                        MappingRunGroupData selectedMappingRunGroup = selectedMappingRunGroupList.get(index);
                        Message.print("MappingActions", "Name '" + selectedMappingRunGroup.getName() + "'");
                        ProjectDeclaration pd = selectedMappingRunGroup.getProjectDeclaration();
                        // Each declaration is collected while its archive state is updated, so the
                        // later refresh covers exactly the entries passed to updateArchiveMapping.
                        archivedList.add(pd);
                        extension().updateArchiveMapping(selectedMappingRunGroup.getCatalogType(), pd, archive);
                    }
                }
            }
        }
        else { // Runs

            ArrayList<MappingRunData> selectedMappingRunList = null;
            if ((selectedMappingRunList = tab.getSelectedMappingRuns()) != null) {
                if (selectedMappingRunList.size() != 0) {
                    for (int index = 0; index < selectedMappingRunList.size(); index++) {
                        MappingRunData selectedMappingRun = selectedMappingRunList.get(index);
                        Message.print("MappingActions", "Name '" + selectedMappingRun.getDeclarationName() + "'");
                        ProjectDeclaration pd = selectedMappingRun.getProjectDeclaration();
                        archivedList.add(pd);
                        extension().updateArchiveMapping(selectedMappingRun.getCatalogType(), pd, archive);
                    }
                }
            }
        }

        // With no selection the list stays empty and no table refresh is triggered.
        if (archivedList.size() > 0) {
            tab.refreshTablesFromListenersAfterArchivering(archivedList.toArray(new ProjectDeclaration[0]));
        }
    }

    /*
     * ------------------------
     *  TAB DELIVERY
     * ------------------------
     */
    protected final void addToDelivery() {

        // Each selected group or run is added to its delivery list by declaration. The table is
        // repainted afterwards even when nothing was selected.
        if (tab.showRunGroups()) { // Run-Groups

            ArrayList<MappingRunGroupData> selectedMappingRunGroupList = null;
            if ((selectedMappingRunGroupList = tab.getSelectedMappingRunGroups()) != null) {
                if (selectedMappingRunGroupList.size() != 0) {
                    for (int index = 0; index < selectedMappingRunGroupList.size(); index++) {
                        MappingRunGroupData selectedMappingRunGroup = selectedMappingRunGroupList.get(index);
                        catalogExtern().addDeliveryRunGroup(selectedMappingRunGroup.getProjectDeclaration());
                    }
                }
            }
        }
        else { // Runs

            ArrayList<MappingRunData> selectedMappingRunList = null;
            if ((selectedMappingRunList = tab.getSelectedMappingRuns()) != null) {
                if (selectedMappingRunList.size() != 0) {
                    for (int index = 0; index < selectedMappingRunList.size(); index++) {
                        MappingRunData selectedMappingRun = selectedMappingRunList.get(index);
                        catalogExtern().addDeliveryRun(selectedMappingRun.getProjectDeclaration());
                    }
                }
            }
        }

        tab.repaintTable();
    }

    protected final void removeToDelivery() {

        if (tab.showRunGroups()) { // Run-Groups

            ArrayList<MappingRunGroupData> selectedMappingRunGroupList = null;
            if ((selectedMappingRunGroupList = tab.getSelectedMappingRunGroups()) != null) {
                if (selectedMappingRunGroupList.size() != 0) {
                    for (int index = 0; index < selectedMappingRunGroupList.size(); index++) {
                        MappingRunGroupData selectedMappingRunGroup = selectedMappingRunGroupList.get(index);
                        // Run-groups are checked by getName, while runs use getDeclarationName.
                        // Delivery membership is tested by name, but removal is done by
                        // declaration.
                        String name = selectedMappingRunGroup.getName();

                        // Entries that are not in the delivery list are skipped without a message.
                        if (catalogExtern().isDeliveryRunGroup(name)) {

                            Message.print("MappingActions", "Remove run-group from delivery (name = " + name + ")");
                            catalogExtern().removeDeliveryRunGroup(selectedMappingRunGroup.getProjectDeclaration());
                        }
                    }
                }
            }
        }
        else { // Runs

            ArrayList<MappingRunData> selectedMappingRunList = null;
            if ((selectedMappingRunList = tab.getSelectedMappingRuns()) != null) {
                if (selectedMappingRunList.size() != 0) {
                    for (int index = 0; index < selectedMappingRunList.size(); index++) {
                        MappingRunData selectedMappingRun = selectedMappingRunList.get(index);
                        String name = selectedMappingRun.getDeclarationName();

                        if (catalogExtern().isDeliveryRun(name)) {

                            Message.print("MappingActions", "Remove run from delivery (name = " + name + ")");
                            catalogExtern().removeDeliveryRun(selectedMappingRun.getProjectDeclaration());
                        }
                    }
                }
            }
        }
        tab.repaintTable();
    }

    /**
     * Works on both delivery lists at once and does not depend on the current selection.
     */
    protected final void clearDeliveryLists() {
        catalogExtern().clearDeliveryLists();
        tab.repaintTable();
    }

    /*
     * ------------------------
     *  BUTTONS ACTION
     * ------------------------
     */
    protected final void removeMappingRuns() {
        try {
            ArrayList<MappingRunData> selectedMappingRunList = tab.getSelectedMappingRuns();
            if ((selectedMappingRunList == null) || (selectedMappingRunList.size() == 0)) {
                return;
            }
            // Identify catalog details
            MappingRunData selectedMappingRun = selectedMappingRunList.get(0);
            // The first selected run's catalog type is used as the filter for the whole batch. For
            // example, selecting A (type X), B (type Y) and C (type X) removes only A and C, under
            // type X, and B is skipped without notice.
            String catalogType = selectedMappingRun.getCatalogType();

            // Prepare list of mapping-run Project Declaration objects to be removed
            ArrayList<ProjectDeclaration> projectDeclarationList = new ArrayList<>();

            for (int index = 0; index < selectedMappingRunList.size(); index++) {
                selectedMappingRun = selectedMappingRunList.get(index);
                // A run with a null catalog type throws here, and the catch below logs it; nothing
                // is removed in that case.
                if (selectedMappingRun.getCatalogType().equals(catalogType)) {
                    projectDeclarationList.add(selectedMappingRun.getProjectDeclaration());
                }
            }

            if (projectDeclarationList.size() > 0) {
                // All matching declarations are sent in one call, under the single catalog type
                // found above.
                catalogExtern().removeMappingRuns(catalogType,
                        projectDeclarationList.toArray(new ProjectDeclaration[0]));
            }
        } catch (Exception e) {
            Message.printError("MappingActions", e, "Error while remove selected mapping-runs");
        }
    }

    protected final void removeMappingRunGroups() {
        try {
            ArrayList<MappingRunGroupData> selectedMappingRunGroupList = tab.getSelectedMappingRunGroups();
            if ((selectedMappingRunGroupList == null) || (selectedMappingRunGroupList.size() == 0)) {
                return;
            }
            // Identify catalog details
            MappingRunGroupData selectedMappingRunGroup = selectedMappingRunGroupList.get(0);
            // The same first-item catalog filter as for runs applies, so groups of another catalog
            // type are left in place.
            String catalogType = selectedMappingRunGroup.getCatalogType();

            // Prepare list of mapping-run-group Project Declaration objects to be removed
            ArrayList<ProjectDeclaration> projectDeclarationList = new ArrayList<>();

            for (int index = 0; index < selectedMappingRunGroupList.size(); index++) {
                selectedMappingRunGroup = selectedMappingRunGroupList.get(index);
                if (selectedMappingRunGroup.getCatalogType().equals(catalogType)) {
                    projectDeclarationList.add(selectedMappingRunGroup.getProjectDeclaration());
                }
            }

            if (projectDeclarationList.size() > 0) {
                // All matching group declarations are removed in one call for that catalog type.
                catalogExtern().removeMappingRunGroups(catalogType,
                        projectDeclarationList.toArray(new ProjectDeclaration[0]));
            }
        } catch (Exception e) {
            Message.printError("MappingActions", e, "Error while remove selected mapping-run-groups");
        }
    }

    protected final void createMappingRunGroup() {
        try {
            ArrayList<MappingRunData> selectedMappingRunList = tab.getSelectedMappingRuns();
            if ((selectedMappingRunList == null) || (selectedMappingRunList.size() == 0)) {
                return;
            }
            // Identify catalog details
            MappingRunData selectedMappingRun = selectedMappingRunList.get(0);
            // The new group can hold only runs of the first selected run's catalog type; selected
            // runs of any other type are left out of it.
            String catalogType = selectedMappingRun.getCatalogType();

            // Prepare list of mapping-run Project Declaration objects to be grouped together
            ArrayList<ProjectDeclaration> projectDeclarationList = new ArrayList<>();

            for (int index = 0; index < selectedMappingRunList.size(); index++) {
                selectedMappingRun = selectedMappingRunList.get(index);
                if (selectedMappingRun.getCatalogType().equals(catalogType)) {
                    projectDeclarationList.add(selectedMappingRun.getProjectDeclaration());
                }
            }

            if (projectDeclarationList.size() > 0) {
                // One group is created from all the filtered declarations, in selection order.
                catalogExtern().createMappingRunGroup(catalogType,
                        projectDeclarationList.toArray(new ProjectDeclaration[0]));
            }
        } catch (Exception e) {
            Message.printError("MappingActions", e, "Error while create a new mapping-run-group");
        }
    }

    /**
     * Returns true only when permission was granted and openMappingProject reported success. A
     * refused permission returns false without showing a dialog here; a failed open shows a
     * localized warning. Any exception is logged and also returns false.
     */
    private boolean openRun(MappingRunData selectedMappingRun) {
        try {
            String catalogType = selectedMappingRun.getCatalogType();
            // First, get the permission to open a job
            if (!catalogExtern().canOpenAnotherRunOrRunGroup(catalogType, "table_type_run")) {
                // When another run or group cannot be opened for this catalog type,
                // openMappingProject is never called.
                return false;
            }

            ProjectDeclaration projectDeclaration = selectedMappingRun.getProjectDeclaration();
            boolean opened = catalogExtern().openMappingProject(catalogType, "table_type_run", projectDeclaration);
            if (!opened) {
                String mappingRunTitle = Settings.getLanguage("catalog.tab.open.run.dialog.title",
                        "Open run");
                String mappingRunMessage = Settings.getLanguage("catalog.tab.open.run.dialog.message",
                        "Run cannot be opened!");

                // The warning uses localized title and message keys, with English fallback text
                // when no translation is found.
                MessageDialog.showWarningDialog(null, mappingRunMessage, mappingRunTitle);
                return false;
            } else {
                // Set checkBoxShowTrajectory to true
                tab.getControlCenter().getPreferencesPanel().selectCheckBoxShowTrajectory(true);

                // Make the trajectory of the opened run visible
                catalogExtern().visibleTrajectory(catalogType, null);
            }
            return true;
        } catch (Exception e) {
            Message.printError("MappingActions", e, "Error while open mapping-run");
            return false;
        }
    }

    /**
     * Works like openRun with the run-group table kind, but without the trajectory steps after a
     * successful open.
     */
    private boolean openRunGroup(MappingRunGroupData selectedMappingRunGroup) {
        try {
            String catalogType = selectedMappingRunGroup.getCatalogType();
            // First, get the permission to open a job
            if (!catalogExtern().canOpenAnotherRunOrRunGroup(catalogType, "table_type_run_group")) {
                return false;
            }

            ProjectDeclaration projectDeclaration = selectedMappingRunGroup.getProjectDeclaration();
            boolean opened = catalogExtern().openMappingProject(catalogType, "table_type_run_group",
                    projectDeclaration);
            if (!opened) {
                String mappingRunGroupTitle = Settings.getLanguage("catalog.tab.open.run_group.dialog.title",
                        "Open Group of Runs");
                String mappingRunGroupMessage = Settings.getLanguage("catalog.tab.open.run_group.dialog.message",
                        "Group of Runs cannot be opened!");
                MessageDialog.showWarningDialog(null, mappingRunGroupMessage, mappingRunGroupTitle);
                return false;
            }
            return true;
        } catch (Exception e) {
            Message.printError("MappingActions", e, "Error while open mapping-run-group");
            return false;
        }
    }

    protected final void openMappingRunGroup() {
        MappingRunGroupData sltdRowRunGroupList = tab.getSelectedMappingRunGroup();
        if (sltdRowRunGroupList == null) {
            return;
        }
        // The result is only logged; failure feedback comes from the dialog inside openRunGroup.
        boolean opened = openRunGroup(sltdRowRunGroupList);
        Message.print("MappingActions", "Mapping run group opened? " + opened);
    }

    protected final void openMappingRun() {
        MappingRunData sltdRowRunList = tab.getSelectedMappingRun();
        if (sltdRowRunList == null) {
            return;
        }
        // The result is only logged, as with run-groups.
        boolean opened = openRun(sltdRowRunList);
        Message.print("MappingActions", "Mapping run opened? " + opened);
    }

    protected final void editMappingRunGroup() {

        MappingRunGroupData sltdRowRunGroupList = tab.getSelectedMappingRunGroup();
        if (sltdRowRunGroupList == null) {
            return;
        }

        boolean open = false;
        // The group is looked up as open by its project file, so opening again is only tried when
        // it is not already open.
        open = catalogExtern().isMappingOpen(sltdRowRunGroupList.getCatalogType(),
                sltdRowRunGroupList.getProjectFile());

        if (!open) {
            open = openRunGroup(sltdRowRunGroupList);
        }

        // Editing happens only if the group was already open or was just opened. A refused or
        // failed open skips editing, and the user sees only what openRunGroup showed.
        if (open) {
            catalogExtern().editMappingRunGroup(sltdRowRunGroupList.getCatalogType());
        }
    }

    protected final void editMappingRun() {
        MappingRunData sltdRowRunList = tab.getSelectedMappingRun();
        if (sltdRowRunList == null) {
            return;
        }

        boolean open = false;
        // Same open-if-needed sequence as for groups: check by project file, open if needed, then
        // edit by catalog type only.
        open = catalogExtern().isMappingOpen(sltdRowRunList.getCatalogType(), sltdRowRunList.getProjectFile());

        if (!open) {
            open = openRun(sltdRowRunList);
        }

        if (open) {
            catalogExtern().editMappingRun(sltdRowRunList.getCatalogType());
        }
    }

    protected final void optimizeImageryMappingRun() {
        MappingRunData sltdRowRunList = tab.getSelectedMappingRun();
        if (sltdRowRunList == null) {
            return;
        }

        boolean open = false;
        // Uses the same check-then-open sequence as editMappingRun before the imagery step, which
        // is called with only the catalog type.
        open = catalogExtern().isMappingOpen(sltdRowRunList.getCatalogType(), sltdRowRunList.getProjectFile());

        if (!open) {
            open = openRun(sltdRowRunList);
        }

        if (open) {
            catalogExtern().optimizeImageryRun(sltdRowRunList.getCatalogType());
        }
    }

    protected final void createTemplateMappingRun() {
        MappingRunData sltdRowRunList = tab.getSelectedMappingRun();
        if (sltdRowRunList == null) {
            return;
        }

        boolean open = false;
        // Uses the same check-then-open sequence; the template is created from the catalog type,
        // not from the run's declaration.
        open = catalogExtern().isMappingOpen(sltdRowRunList.getCatalogType(), sltdRowRunList.getProjectFile());

        if (!open) {
            open = openRun(sltdRowRunList);
        }

        if (open) {
            catalogExtern().createTemplate(sltdRowRunList.getCatalogType());
        }
    }

    protected final void copyMappingRuns(ArrayList<String> copyMappingRuns,
            JMenuItem menuItemPaste) {
        // Clear any previous data
        copyMappingRuns.clear();
        menuItemPaste.setText(Settings.getLanguage("catalog.tab.button.paste", "Paste Runs to Group of Runs")
                + " (0)");

        // Retrieve all selected mapping-run entries
        ArrayList<MappingRunData> selectedMappingRunList = null;

        if ((selectedMappingRunList = tab.getSelectedMappingRuns()) == null) {
            return;
        }

        // Add all selected runs to the list-array
        for (int index = 0; index < selectedMappingRunList.size(); index++) {
            MappingRunData selectedMappingRun = selectedMappingRunList.get(index);
            // Runs are stored by declaration name only. pasteMappingRuns later passes these names
            // to the group, so it uses no other data from the run.
            copyMappingRuns.add(selectedMappingRun.getDeclarationName());
        }

        // Refresh menu item status
        menuItemPaste.setText(Settings.getLanguage("catalog.tab.button.paste", "Paste Runs to Group of Runs")
                + " (" + copyMappingRuns.size() + ")");
    }

    protected final void pasteMappingRuns(ArrayList<String> copyMappingRuns) {
        // Nothing copied, nothing to paste
        if (copyMappingRuns.size() == 0) {
            return;
        }

        // Pasting needs exactly one selected run-group as the target; with none, nothing happens.
        MappingRunGroupData mappingRunGroup = tab.getSelectedMappingRunGroup();
        if (mappingRunGroup == null) {
            return;
        }

        String catalogType = mappingRunGroup.getCatalogType();
        String[] runNames = copyMappingRuns.toArray(new String[0]);
        ProjectDeclaration projectDeclaration = mappingRunGroup.getProjectDeclaration();

        // Add all runs to the selected group-of-runs
        catalogExtern().addRunNamesToRunGroup(catalogType, runNames, projectDeclaration);

        // Notify the control center about the changed group-of-runs
        tab.getControlCenter().changeRunsOrRunGroups(catalogType, new ProjectDeclaration[]{projectDeclaration});
    }

    /**
     * An empty array returns before logging or refreshing. Otherwise the content of each run is
     * updated in turn, then one table refresh is done with the whole array.
     */
    private void refreshRuns(MappingRunData[] mappingRuns) {
        if (mappingRuns.length == 0) {
            return;
        }

        Message.print("MappingActions", "Changing Mapping Runs : " + mappingRuns.length);

        // Refresh all mapping-runs
        for (int index = 0; index < mappingRuns.length; index++) {
            MappingRunData mappingRun = mappingRuns[index];
            extension().updateContentMapping(mappingRun.getCatalogType(), mappingRun.getProjectDeclaration());
        }

        tab.refreshMappingRunTableFromListeners(mappingRuns);
    }

    protected final void changeRun(ProjectDeclaration run) {
        Message.print("MappingActions", "Changing Mapping Run : " + run.getName());

        // Find the run with the same project file
        ArrayList<MappingRunData> selectedMappingRunList = new ArrayList<>();
        // Runs are matched to the changed declaration by project file, not by name.
        ArrayList<MappingRunData> allMappingRuns = tab.getAllMappingRuns();

        MappingRunData mappingRun = null;
        for (int i = 0; i < allMappingRuns.size(); i++) {
            mappingRun = allMappingRuns.get(i);
            if (mappingRun.sameProjectFile(run.getProjectFile())) {
                selectedMappingRunList.add(mappingRun);
                // The search stops at the first match, so at most one run is refreshed. With no
                // match the array is empty and refreshRuns returns at once.
                break;
            }
        }

        refreshRuns(selectedMappingRunList.toArray(new MappingRunData[0]));
    }

    /*
     * ------------------------
     *  TAB DATA REVIEWS
     * ------------------------
     */
    protected final void reviewDataVolumeMapping(ToolProgressBar tpg) throws Exception {

        // Unlike the other actions, exceptions here are not caught and reach the caller, which
        // supplies the progress bar.
        ArrayList<MappingRunData> selectedMappingRunList = tab.getSelectedMappingRuns();
        if ((selectedMappingRunList == null) || (selectedMappingRunList.size() == 0)) {
            return;
        }

        ArrayList<MappingRunData> list = new ArrayList<>();

        for (int i = 0; i < selectedMappingRunList.size(); i++) {
            MappingRunData mappingRun = selectedMappingRunList.get(i);

            // Each run is resolved to its Project by catalog type and project file. A null Project
            // is logged by name and left out of the refresh.
            Project project = catalogExtern().getMappingRun(mappingRun.getCatalogType(), mappingRun.getProjectFile());
            if (project != null) {
                // The info configuration is saved using the progress bar's monitor; the run is
                // counted as processed only after this call returns normally.
                ProjectChecks.saveInfoConfiguration(project, tpg.getMonitor());
                list.add(mappingRun);
            } else {
                Message.printError("MappingActions", "Run can't be used : " + mappingRun.getDeclarationName());
            }
        }
        // Only processed runs are refreshed. For example, with three selected and one unresolved,
        // two are refreshed. Upload resources are refreshed afterwards even when none were
        // processed.
        refreshRuns(list.toArray(new MappingRunData[0]));
        extension().doRefreshUploadResources();
    }

    protected final void reviewImageAvailabilityMapping(ToolProgressBar tpg) throws Exception {
        ArrayList<MappingRunData> selectedMappingRunList = tab.getSelectedMappingRuns();
        if ((selectedMappingRunList == null) || (selectedMappingRunList.size() == 0)) {
            return;
        }

        ArrayList<MappingRunData> list = new ArrayList<>();

        for (int i = 0; i < selectedMappingRunList.size(); i++) {
            MappingRunData mappingRun = selectedMappingRunList.get(i);

            Project project = catalogExtern().getMappingRun(mappingRun.getCatalogType(), mappingRun.getProjectFile());
            if (project != null) {
                // Same resolve, save, and refresh flow as the data-volume review, but it saves the
                // image configuration.
                ProjectChecks.saveImageConfiguration(project, tpg.getMonitor());
                list.add(mappingRun);
            } else {
                Message.printError("MappingActions", "Run can't be used : " + mappingRun.getDeclarationName());
            }
        }
        refreshRuns(list.toArray(new MappingRunData[0]));
        // As in the data-volume review, upload resources are refreshed even when the list was
        // empty.
        extension().doRefreshUploadResources();
    }

}
