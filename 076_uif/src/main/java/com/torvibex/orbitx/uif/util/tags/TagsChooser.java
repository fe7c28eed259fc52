/*
 * Builds a resizable dialog with a multi-select list where the user picks tags for an item. The
 * static entry point sizes the panel and calls showDialog. showDialog fills the list from the
 * stored resource tags plus the item's current tags, preselects the current ones and turns the
 * chosen entries back into a comma-separated string. The window framework gets the panel, title
 * and cursor through the Content methods and hands over its window through addedToWindow, which
 * expects that window to be a JDialog.
 */
package com.torvibex.orbitx.uif.util.tags;

import com.torvibex.orbitx.uif.util.ButtonWindow;
import com.torvibex.orbitx.uif.util.ComponentWindow;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.Components;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitBorders;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;

/**
 * This class implements a tag selection window.
 */
public class TagsChooser implements ComponentWindow.Content
    {
    private UIFDesktop desktop;
    private JPanel panel;
    private ComponentWindow componentWindow;
    private DefaultListModel<String> listModel;
    private JList list;
    /**
     * Holds the string passed to the latest showDialog call; it is reused as the answer when the
     * dialog returns 1.
     */
    private String tags;
    private ButtonWindow buttonWindow;

    /**
     * Create a tag selection window.
     * @param desktop Desktop
     */
    public TagsChooser(UIFDesktop desktop)
        {
        this.desktop = desktop;
        JScrollPane scrollPane;

        listModel = new DefaultListModel<String> ();
        list = OrbitComponents.createList (listModel);
        // Multiple interval selection lets the user pick any set of tags, not only a contiguous
        // run.
        list.setSelectionMode (ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        scrollPane = OrbitComponents.createScrollPane (list);
        scrollPane.setBorder (OrbitBorders.createLineBorder ());

        panel = OrbitComponents.createPanel (new BorderLayout ());
        panel.setBorder (new EmptyBorder (5, 5, 5, 5));
        panel.add (scrollPane, BorderLayout.CENTER);
        }

    /**
     * Select tags.
     * @param desktop Desktop.
     * @param owner Dialog parent component.
     * @param tags Current tags.
     * @return Selected tags.
     */
    public static String editTags (UIFDesktop desktop, Component owner, String tags)
        {
        TagsChooser tagsChooser = new TagsChooser (desktop);
        // The preferred size of about 350 by 300 is set before showDialog builds the window around
        // the panel.
        Components.setPreferredWidth (tagsChooser.getWindowComponent (), 350);
        Components.setPreferredHeight (tagsChooser.getWindowComponent (), 300);
        return tagsChooser.showDialog (owner, tags);
        }

    /**
     * Show selection dialog.
     * @param owner Dialog parent component.
     * @param tags Current tags.
     * @return Selected tags.
     */
    private String showDialog (Component owner, String tags)
        {
        int i;
        int result;
        String selectedTags;
        String tag;
        int[] selectedIndices;
        ArrayList systemTags;
        ArrayList selectedTagsIndices;
        ArrayList selectedTagsList;

        Message.print ("TagsChooser", "Current Tags : " + tags);
        this.tags = tags;
        systemTags = new ArrayList ();
        // The array comes back with system tags first, followed by resource tags not already
        // listed.
        String[] strings = TagsManager.readResourceTags ();
        for (i=0; i < strings.length; i++)
            {
            systemTags.add (strings[i]);
            }

        // Current tags that are not in the stored lists are appended, so a tag known only to this
        // item still shows and can stay selected.
        selectedTagsList = TagsManager.splitTags (this.tags);
        for (i=0; i < selectedTagsList.size (); i++)
            {
            tag = (String)selectedTagsList.get (i);
            if (!systemTags.contains (tag))
                {
                systemTags.add (tag);
                }
            }

        // Strings sort in natural order, so upper-case initials come before lower-case ones.
        Collections.sort (systemTags);

        // Indices are taken after sorting so they match list rows. For example, stored [b, a] and
        // current "c, a" give rows [a, b, c] and selected indices [0, 2].
        selectedTagsIndices = new ArrayList ();
        listModel.removeAllElements ();
        for (i=0; i < systemTags.size (); i++)
            {
            tag = (String)systemTags.get (i);
            if (selectedTagsList.contains (tag))
                {
                selectedTagsIndices.add (Integer.valueOf (i));
                }

            listModel.addElement (tag);
            }

        selectedIndices = new int[selectedTagsIndices.size ()];
        for (i=0; i < selectedIndices.length; i++)
            {
            selectedIndices[i] = (Integer)selectedTagsIndices.get (i);
            }

        list.setSelectedIndices (selectedIndices);

        // The dialog is created anew on each call, with the two button codes 0 and 1, and it
        // blocks until show returns a result code.
        buttonWindow = new ButtonWindow (this, new int[]{0, 1});
        result = buttonWindow.show (owner, null, buttonWindow);
        // Any result other than 1 takes the list selection
        if (result != 1)
            {
            // An empty selection gives null through getSelectedTags rather than an empty string.
            selectedTags = TagsManager.getSelectedTags (list.getSelectedValuesList ());
            }
        else
            {
            // Result 1 returns the incoming string only passed through checkStringTags, so a blank
            // or null input comes back as null.
            selectedTags = TagsManager.checkStringTags (this.tags);
            }

        Message.print ("TagsChooser", "New Tags : " + selectedTags);
        return selectedTags;
        }

    // -- Start Implementation ComponentWindow.Content implementation ------------------------------------------------------
    @Override
    public void addedToWindow (ComponentWindow componentWindow)
        {
        this.componentWindow = componentWindow;

        // The cast requires the hosting window to be a JDialog; any other window type throws
        // ClassCastException here.
        JDialog dialog = (JDialog)this.componentWindow.getWindow ();
        dialog.setResizable (true);
        }

    @Override
    public ComponentWindow getComponentWindow ()
        {
        return componentWindow;
        }

    @Override
    public JComponent getWindowComponent ()
        {
        return panel;
        }

    @Override
    public Cursor getWindowCursor ()
        {
        return null;
        }

    @Override
    public String getWindowTitle ()
        {
        return Settings.getLanguage ("uif.tagschooser.chooser.title", "Tags selection");
        }
    // -- End Implementation ComponentWindow.Content implementation ------------------------------------------------------
    }
