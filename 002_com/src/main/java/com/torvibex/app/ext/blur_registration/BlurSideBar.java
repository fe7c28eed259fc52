/*
 * Holds the side-bar state of blur registration: the sorted photo paths of the opened folder, the
 * index of the photo shown, the project name, and the combo boxes the tab reads when it makes
 * zones. Buttons drive openFolder and showPhoto. Both ask the tab to save the zones of the current
 * photo before the list or the index changes, then load the new photo in the tab and bring its
 * panel forward. Changes to shape or size are pushed to the tab through syncBoxSettings.
 */
package com.torvibex.app.ext.blur_registration;

import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.tool.Files;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.GridLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Side bar for blur registration: the folder of photos of a project, the photo shown in the
 * tab with the previous and next ones, and the shape, size and blur method of new zones. The
 * zones of a photo are saved when another photo is shown.
 */
final class BlurSideBar {

    /**
     * File extensions of the photos of a folder.
     */
    private static final String[] photoExtensions = { "jpg", "jpeg", "png", "tif", "tiff" };

    private final BlurExtension blurExtension;
    private final JPanel panel;
    private final JComboBox<String> shapeBox;
    private final JComboBox<String> sizeBox;
    private final JComboBox<String> methodBox;
    private String projectName = "";
    private String[] photos = new String[0];
    /**
     * Stays -1 while no photo is shown; getPhotoId then returns an empty string.
     */
    private int photoIndex = -1;

    BlurSideBar(BlurExtension blurExtension) {
        this.blurExtension = blurExtension;
        shapeBox = new JComboBox<String>();
        // Items are added in the order of shapeCodes and sizeCodes, which lets getBoxShape and
        // getBoxSize map a selected index straight back to its code.
        for (int code : BlurBoxTypes.shapeCodes) {
            shapeBox.addItem(BlurBoxTypes.shapeName(code));
        }
        sizeBox = new JComboBox<String>();
        for (int code : BlurBoxTypes.sizeCodes) {
            sizeBox.addItem(BlurBoxTypes.sizeName(code));
        }
        shapeBox.addActionListener(e -> blurExtension.getTab().syncBoxSettings());
        sizeBox.addActionListener(e -> blurExtension.getTab().syncBoxSettings());
        // The method is written into each zone; any name may be typed
        methodBox = new JComboBox<String>(new String[] { "blur" });
        methodBox.setEditable(true);
        JButton open = OrbitComponents.createButton("Photos...");
        open.addActionListener(e -> {
            String folder = FileSelection.selectDirectory("Photos", getPanel(), null);
            if (folder != null) {
                openFolder(folder);
            }
        });
        JButton previous = OrbitComponents.createButton("Previous");
        // showPhoto ignores indices out of range, so Previous on the first photo and Next on the
        // last do nothing.
        previous.addActionListener(e -> showPhoto(photoIndex - 1));
        JButton next = OrbitComponents.createButton("Next");
        next.addActionListener(e -> showPhoto(photoIndex + 1));
        JButton zoomOut = OrbitComponents.createButton("Zoom out");
        zoomOut.addActionListener(e -> blurExtension.getTab().zoomOut());
        panel = OrbitComponents.createPanel(new GridLayout(7, 1));
        panel.add(open);
        panel.add(shapeBox);
        panel.add(sizeBox);
        panel.add(methodBox);
        panel.add(previous);
        panel.add(next);
        panel.add(zoomOut);
    }

    final JPanel getPanel() {
        return panel;
    }

    /**
     * Take the photos of a folder (the project), and show the first one that has no zone file yet.
     */
    final void openFolder(String folder) {
        // Saved first, while photos and photoIndex still describe the previous project.
        blurExtension.getTab().saveZones();
        File[] files = new File(folder).listFiles();
        ArrayList<String> list = new ArrayList<String>();
        // listFiles gives null when the path is not a readable directory, and that case is treated
        // as an empty folder.
        for (File file : files == null ? new File[0] : files) {
            // Extensions are compared in lower case, so IMG.JPG is taken as well.
            if (file.isFile() && Arrays.asList(photoExtensions).contains(Files.getExtension(file.getName()).toLowerCase())) {
                list.add(file.getPath());
            }
        }
        photos = list.toArray(new String[0]);
        // Sorting the full paths fixes the order that Previous and Next walk.
        Arrays.sort(photos);
        projectName = new File(folder).getName();
        photoIndex = -1;
        Message.print("BlurSideBar", "Project '" + projectName + "' has " + photos.length + " photos");
        int first = 0;
        // The loop stops at the last photo even when that photo has a zone file. With p1 and p2
        // where only p1 has zones, first is 1, and when both have zones first is still 1. With no
        // photos, showPhoto(0) is out of range and nothing is shown.
        while (first < photos.length - 1 && blurExtension.getTab().hasZoneFile(photos[first])) {
            first++;
        }
        showPhoto(first);
    }

    /**
     * Save the zones of the photo shown, and show another one.
     */
    final void showPhoto(int index) {
        if (index < 0 || index >= photos.length) {
            return;
        }
        BlurTab tab = blurExtension.getTab();
        tab.saveZones();
        // The index moves before the tab loads the photo, so after a load error photoIndex points
        // at the photo that failed.
        photoIndex = index;
        try {
            tab.showPhoto(photos[index]);
            blurExtension.showTabPanel();
        } catch (Exception ex) {
            Message.printError("BlurSideBar", ex, "Error while showing photo '" + photos[index] + "'");
        }
    }

    final int getBoxShape() {
        return BlurBoxTypes.shapeCodes[shapeBox.getSelectedIndex()];
    }

    final int getBoxSize() {
        return BlurBoxTypes.sizeCodes[sizeBox.getSelectedIndex()];
    }

    final String getBlurMethod() {
        return String.valueOf(methodBox.getSelectedItem());
    }

    final String getProjectName() {
        return projectName;
    }

    /**
     * @return The name of the photo shown, without its extension
     */
    final String getPhotoId() {
        if (photoIndex < 0) {
            return "";
        }
        return Files.trimExtension(new File(photos[photoIndex]).getName());
    }

    final int getPhotoIndex() {
        return photoIndex;
    }

    final int getPhotoCount() {
        return photos.length;
    }
}
