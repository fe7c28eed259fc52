/*
 * Builds the side bar panel of the blur and erase extension and acts on its buttons. The panel
 * stacks, from top to bottom: a search row; a row with the Blur and Erase toggles and Delete all;
 * a single-click size row; two region count labels; a preview check box; and the delivery step's
 * panel. The buttons send their events to actionPerformed, which calls the BlurringManager. The
 * manager is fetched from the extension on every call rather than kept here. Everything except the
 * delivery step is enabled only while a project is open and the delivery is not busy.
 */
package com.torvibex.app.ext.blurring.control;

import com.torvibex.app.ext.blurring.BlurringExtension;
import com.torvibex.app.ext.blurring.deliver.DeliverImageryStep;
import com.torvibex.app.ext.blurring.manager.BlurringManager;
import com.torvibex.app.ext.blurring.objects.BlurRegion;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

/**
 * The side bar panel of the blur and erase extension: search a photo of the project, draw blur or
 * erase regions in the photo viewers (one type at a time, by dragging or by single clicks of a
 * fixed size), delete them, and deliver (process or export) the blurred imagery.
 */
public final class ControlCenter implements ActionListener {

    /**
     * The label comes from the language settings, with "Blur & Erase" as the default text.
     */
    public static final String BLURRING_NAME = Settings.getLanguage("blurring.name", "Blur & Erase");

    /**
     * These colours are used for the fallback delete buttons of the two region types.
     */
    public static final Color BLUR_COLOR = Color.YELLOW;
    public static final Color ERASE_COLOR = Color.RED;

    /**
     * Shared by all instances and loaded on the first call to getImageVertex.
     */
    private static Image imageVertex;

    private final BlurringExtension extension;
    private final DeliverImageryStep deliverStep;

    private final JPanel mainPanel;
    private final JTextField searchField;
    private final JButton searchButton, deleteAllButton;
    private final JToggleButton blurButton, eraseButton;
    private final JCheckBox singleClickCheckBox, previewCheckBox;
    private final JTextField widthField, heightField;
    private final JLabel blurLabel, eraseLabel;

    /**
     * The delivery step must be created before the main panel adds its panel, and before
     * enabledComponents asks whether it is busy. The two calls at the end therefore run only after
     * every field is set.
     */
    public ControlCenter(BlurringExtension extension) {
        this.extension = extension;

        searchField = OrbitComponents.createTextField("", 12);
        searchButton = button(Settings.getLanguage("blurring.button.search", "Search"));
        JPanel searchPanel = OrbitComponents.createPanel(new HorizontalLayout());
        searchPanel.add(searchField, HorizontalLayout.place(0, true));
        searchPanel.add(searchButton, HorizontalLayout.place(5));

        // The toggles register this class as their listener directly, because button() creates
        // plain buttons only.
        blurButton = OrbitComponents.createToggleButton(Settings.getLanguage("blurring.button.blur", "Blur"));
        blurButton.addActionListener(this);
        eraseButton = OrbitComponents.createToggleButton(Settings.getLanguage("blurring.button.erase", "Erase"));
        eraseButton.addActionListener(this);
        deleteAllButton = button(Settings.getLanguage("blurring.button.delete_all", "Delete all"));
        JPanel typePanel = OrbitComponents.createPanel(new HorizontalLayout());
        typePanel.add(blurButton, HorizontalLayout.place(0));
        typePanel.add(eraseButton, HorizontalLayout.place(5));
        typePanel.add(deleteAllButton, HorizontalLayout.place(5));

        singleClickCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("blurring.checkbox.single_click", "Single click"));
        // The single-click region size starts at 50 × 50.
        widthField = OrbitComponents.createTextField("50", 4);
        heightField = OrbitComponents.createTextField("50", 4);
        JPanel clickPanel = OrbitComponents.createPanel(new HorizontalLayout());
        clickPanel.add(singleClickCheckBox, HorizontalLayout.place(0));
        clickPanel.add(widthField, HorizontalLayout.place(5));
        clickPanel.add(OrbitComponents.createLabel("x"), HorizontalLayout.place(2));
        clickPanel.add(heightField, HorizontalLayout.place(2));

        blurLabel = OrbitComponents.createLabel(" ");
        eraseLabel = OrbitComponents.createLabel(" ");
        previewCheckBox = OrbitComponents.createCheckBox(Settings.getLanguage("blurring.checkbox.preview", "Preview blur and erase"));

        deliverStep = new DeliverImageryStep(this);

        mainPanel = OrbitComponents.createPanel(new VerticalLayout());
        mainPanel.add(searchPanel, VerticalLayout.place(0, true));
        mainPanel.add(typePanel, VerticalLayout.place(5, true));
        mainPanel.add(clickPanel, VerticalLayout.place(5, true));
        mainPanel.add(blurLabel, VerticalLayout.place(5, true));
        mainPanel.add(eraseLabel, VerticalLayout.place(2, true));
        mainPanel.add(previewCheckBox, VerticalLayout.place(5, true));
        mainPanel.add(deliverStep.getPanel(), VerticalLayout.place(5, true));
        setLabelsDelivery();
        enabledComponents();
    }

    /**
     * Creates a plain button with this class as its action listener.
     */
    private JButton button(String text) {
        JButton b = OrbitComponents.createButton(text);
        b.addActionListener(this);
        return b;
    }

    public JComponent getComponent() {
        return mainPanel;
    }

    public BlurringExtension getBlurringExtension() {
        return extension;
    }

    /**
     * This is null while the extension has not yet created its manager, which is why
     * setLabelsDelivery checks for it.
     */
    public BlurringManager getBlurringManager() {
        return extension.getBlurringManager();
    }

    public IPanoramaViewer getPanoramaViewer() {
        return extension.getPanoramaViewer();
    }

    public boolean isExtensionVisibleInSideBar() {
        return extension.isVisiblePanel();
    }

    /** @return "blur" or "erase", the type of the regions drawn now, or null when none is chosen */
    public String getType() {
        // If both toggles were selected, blur would win; actionPerformed keeps only one of them
        // selected.
        if (blurButton.isSelected()) {
            return BlurringManager.TYPE_BLUR;
        }
        if (eraseButton.isSelected()) {
            return BlurringManager.TYPE_ERASE;
        }
        return null;
    }

    public Color getActiveObjectColor() {
        return Color.CYAN;
    }

    public Color getObjectColor() {
        return Color.MAGENTA;
    }

    public boolean singleClick() {
        return singleClickCheckBox.isSelected();
    }

    /**
     * The text of the width field is read as an integer, with 50 given as the default value.
     */
    public int getSingleClickWidth() {
        return Numbers.getInteger(widthField.getText(), 50);
    }

    public int getSingleClickHeight() {
        return Numbers.getInteger(heightField.getText(), 50);
    }

    /** Whether the delivery shows the blurred and erased photo instead of writing it. */
    public boolean previewBlurErase() {
        return previewCheckBox.isSelected();
    }

    /** The image of the vertex handles of a region (a small square when the art is not there). */
    public static Image getImageVertex() {
        // The resource is looked up once. If it is missing, a 7-pixel white square is cached
        // instead and used from then on.
        if (imageVertex == null) {
            imageVertex = Resources.getImage("blurring_vertex.png");
            if (imageVertex == null) {
                imageVertex = square(7, Color.WHITE);
            }
        }
        return imageVertex;
    }

    /** The image of the delete button of a region of the type (a small square when the art is not there). */
    public static BufferedImage getDeleteImage(String type) {
        // Any type other than blur, including null, gets the erase image. A resource is used only
        // if it is a BufferedImage; otherwise a 12-pixel square in the type's colour is returned.
        Image image = Resources.getImage(BlurringManager.TYPE_BLUR.equals(type) ? "blurring_delete_blur.png" : "blurring_delete_erase.png");
        if (image instanceof BufferedImage) {
            return (BufferedImage) image;
        }
        return square(12, BlurringManager.TYPE_BLUR.equals(type) ? BLUR_COLOR : ERASE_COLOR);
    }

    /**
     * The square is filled with the colour and given a one-pixel black border. The border is drawn
     * at size − 1 so it stays inside the image: for size 7 it runs from 0 to 6.
     */
    private static BufferedImage square(int size, Color color) {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, size, size);
        g.setColor(Color.BLACK);
        g.drawRect(0, 0, size - 1, size - 1);
        g.dispose();
        return image;
    }

    /**
     * The region counts are refreshed only after the deletion succeeds; failures are logged.
     */
    public void deleteBlurRegion(BlurRegion blurRegion) {
        try {
            getBlurringManager().deleteBlurRegion(blurRegion);
            setLabelsDelivery();
        } catch (Exception exception) {
            Message.printError("ControlCenter", exception, "Error while deleting a blur region");
        }
    }

    /** The number of blur and erase regions in the photo viewers. */
    public void setLabelsDelivery() {
        // Both counts are 0 when the extension has no manager yet.
        BlurringManager manager = getBlurringManager();
        int blur = manager == null ? 0 : manager.sizeAllBlurRegions(BlurringManager.TYPE_BLUR);
        int erase = manager == null ? 0 : manager.sizeAllBlurRegions(BlurringManager.TYPE_ERASE);
        blurLabel.setText(Settings.getLanguage("blurring.label.blur_regions", "Blur regions") + " : " + blur);
        eraseLabel.setText(Settings.getLanguage("blurring.label.erase_regions", "Erase regions") + " : " + erase);
    }

    public void setEnabledDeliveryStep() {
        deliverStep.setEnabled();
    }

    /** Nothing but the delivery can be used while it runs; without a project nothing can be used. */
    public void enabledComponents() {
        // With no project, or while a delivery runs, every control listed below is disabled; the
        // delivery step then sets its own enabled state.
        boolean enabled = !deliverStep.busy() && extension.getProject() != null;
        searchField.setEnabled(enabled);
        searchButton.setEnabled(enabled);
        blurButton.setEnabled(enabled);
        eraseButton.setEnabled(enabled);
        deleteAllButton.setEnabled(enabled);
        singleClickCheckBox.setEnabled(enabled);
        previewCheckBox.setEnabled(enabled);
        setEnabledDeliveryStep();
    }

    /**
     * setSelected fires no action event, so actionPerformed does not run and the manager's blur
     * function is left as it is.
     */
    public void deselectBlurRegionsToggleButtons() {
        blurButton.setSelected(false);
        eraseButton.setSelected(false);
    }

    /**
     * The viewers are rendered again so the cleared selection disappears from the display.
     */
    public void clearSelectedBlurRegions() {
        getBlurringManager().clearSelectedBlurRegions();
        getBlurringManager().renderViewers();
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        try {
            if (source == searchButton) {
                // The search text is trimmed of surrounding spaces before the search.
                getBlurringManager().searchImage(searchField.getText().trim());
            } else if (source == blurButton || source == eraseButton) {
                // One type at a time: blur or erase
                (source == blurButton ? eraseButton : blurButton).setSelected(false);
                // getType now reflects the button just clicked. Clicking Blur while Erase is on
                // leaves only Blur selected and activates the blur function. Clicking a selected
                // Blur again deselects it, getType returns null and the function is deactivated.
                getBlurringManager().activatedBlurFunction(getType() != null);
            } else if (source == deleteAllButton) {
                getBlurringManager().deleteAllVisibleBlurRegions();
                // The labels are refreshed after the deletion so the counts match the viewers.
                setLabelsDelivery();
            }
        } catch (Exception exception) {
            // Failures of any action are logged, not passed on to Swing.
            Message.printError("ControlCenter", exception, "Error while blur and erase action");
        }
    }
}
