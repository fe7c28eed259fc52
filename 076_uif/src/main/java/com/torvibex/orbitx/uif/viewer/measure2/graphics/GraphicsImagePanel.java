/*
 * Lets the user choose an image file, keep it as a Base64 string in the graphic attributes,
 * preview it scaled inside the side bar, open it full size in a separate frame for picking pixel
 * points, and apply or clear it as an overlay with slider-driven transparency. Open only records
 * imagePath and asks graphicsPanel.changeGraphicAttribute to apply the edit.
 * graphicAttributeChanged then reads that file, encodes it, hands it to setImagePhotoOverlay and
 * rebuilds the preview through refreshImage. imageFrame is shared state: it is hidden and set to
 * null when a new file is opened, on Clear and in setComponents, so the next Measure builds it
 * from the current overlay.
 */
package com.torvibex.orbitx.uif.viewer.measure2.graphics;

import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.tool.Components;
import com.torvibex.tool.Files;
import com.torvibex.tool.dataobject.util.Base64;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel used to edit Image in drawn object.
 */
public class GraphicsImagePanel implements ActionListener, ChangeListener {
    private GraphicsPanel graphicsPanel;
    /** Root panel */
    private JPanel rootPanel;
    /** Container for the image view component */
    private JPanel imageContainer;
    /** Button Open */
    private JButton openButton;
    /** Button Measure */
    private JButton measureButton;
    /** Button Clear */
    private JButton clearButton;
    /** Button Go */
    private JButton goButton;
    /** Slider transparency */
    private JSlider transparencySlider;

    private JLabel transparencyLabel;
    private JLabel percentLabel;

    /**
     * Full-size measuring window, or null when none exists; Measure builds it once and then only
     * shows it again until something resets it to null.
     */
    private JFrame imageFrame;


    /**
     * Null means no file is chosen, which makes graphicAttributeChanged set the overlay to null.
     */
    private String imagePath;//path of the selected image file

    /**
     * Create a image panel.
     */
    public GraphicsImagePanel(GraphicsPanel graphicsPanel) {
        this.graphicsPanel = graphicsPanel;
        imageContainer = OrbitComponents.createPanel();
        openButton = OrbitComponents.createButton(Settings.getLanguage("core_uif.measure.panel.image.open", "Open"));
        openButton.addActionListener(this);
        measureButton = OrbitComponents.createButton(Settings.getLanguage("core_uif.measure.panel.image.measure", "Measure"));
        measureButton.addActionListener(this);
        clearButton = OrbitComponents.createButton(Settings.getLanguage("core_uif.measure.panel.image.clear", "Clear"));
        clearButton.addActionListener(this);
        goButton = OrbitComponents.createButton(Settings.getLanguage("core_uif.measure.panel.image.go", "Go"));
        goButton.addActionListener(this);
        JPanel p1 = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 2, 0));
        p1.add(openButton);
        p1.add(measureButton);
        p1.add(clearButton);
        p1.add(goButton);
        // Range 0 to 100, starting at 50; getTransparency divides the value by 100.
        transparencySlider = OrbitComponents.createSlider(OrbitComponents.SliderStyle.Plain, 0, 100, 50);
        transparencySlider.addChangeListener(this);
        Components.setPreferredWidth(transparencySlider, 100);
        transparencyLabel = OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.image.transparency", "Transparency"));
        // Placeholder text, replaced by updateTransparencyLabel at the end of the constructor.
        percentLabel = OrbitComponents.createLabel("x%");
        JPanel p2 = OrbitComponents.createPanel(new HorizontalLayout());
        p2.add(transparencyLabel, HorizontalLayout.place(0));
        p2.add(transparencySlider, HorizontalLayout.place(2));
        p2.add(percentLabel, HorizontalLayout.place(2));

        JPanel c = OrbitLookAndFeel.createSideBarPanel();
        c.add(imageContainer, VerticalLayout.place(0, true));
        c.add(p1, VerticalLayout.place(5, true));
        c.add(p2, VerticalLayout.place(5, true));
        rootPanel = OrbitComponents.createPanel(new VerticalLayout());
        rootPanel.add(OrbitComponents.createLabel(Settings.getLanguage("core_uif.measure.panel.image_appearance", "Image Appearance")), VerticalLayout.place(0, true));
        rootPanel.add(c, VerticalLayout.place(5, true));

        // Controls start disabled until a caller passes true to enabledComponents.
        enabledComponents(false);
        updateTransparencyLabel();
    }

    public JPanel getComponent() {
        return rootPanel;
    }

    public String getName() {
        return "image";
    }

    /**
     * Enabled the component.
     * @param enabled Enabled
     */
    public void enabledComponents(boolean enabled) {
        openButton.setEnabled(enabled);
        measureButton.setEnabled(enabled);
        clearButton.setEnabled(enabled);
        goButton.setEnabled(enabled);
        transparencySlider.setEnabled(enabled);
        transparencyLabel.setEnabled(enabled);
        percentLabel.setEnabled(enabled);
    }

    /**
     * Shows the raw slider value as a percentage, e.g. 50 becomes "50%".
     */
    private void updateTransparencyLabel() {
        int percentage=transparencySlider.getValue();
        percentLabel.setText(percentage + "%");
    }


    /**
     * Scale an image.
     * @param base A base image
     * @param width New width
     * @param height New height
     * @return Scaled image
     */
    private static BufferedImage scaleImage(BufferedImage base, int width, int height) {
        // A width of 0 gives null, e.g. an object component 8 pixels wide; the result is always
        // 150 pixels high whatever height is passed.
        if (width == 0) {
            return null;
        }
        // getScaledInstance yields a plain Image, so it is drawn into an ARGB BufferedImage to
        // return the required type, and the graphics context is disposed after drawing.
        Image tmp = base.getScaledInstance(width, 150, Image.SCALE_SMOOTH);
        BufferedImage scaledImage = new BufferedImage(width, 150, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = scaledImage.createGraphics();
        g2.drawImage(tmp, 0, 0, null);
        g2.dispose();
        return scaledImage;
    }


    /**
     * Transform the specified string in buffered image.
     * @param buffer Buffer
     * @return BufferImage
     */
    public static BufferedImage fromBase64(String buffer) {
        // Null input gives null; a decoding or reading failure is logged and also gives null, and
        // ImageIO.read returns null when no reader knows the format.
        try {
            if (buffer == null) {
                return null;
            }
            byte[] b = Base64.fromBase64(buffer);
            ByteArrayInputStream bais = new ByteArrayInputStream(b);
            return ImageIO.read(bais);
        } catch (Exception e) {
            Message.printError("GraphicsImagePanel", e, "Error from base 64.");
            return null;
        }
    }


    /**
     * Transform the specified image in string.
     * @param image Image
     * @param extension File extension
     * @return String
     */
    private static String toBase64(BufferedImage image, String extension) {
        // The extension is passed to ImageIO as the format name to write; a null image or any
        // failure gives null.
        try {
            if (image == null) {
                return null;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ImageIO.write(image, extension, baos);
            byte[] b = baos.toByteArray();
            return Base64.toBase64(b).toString();
        } catch (Exception e) {
            Message.printError("GraphicsImagePanel", e, "Error to base 64.");
            return null;
        }
    }


    /**
     * The measuring frame is dropped so it cannot keep showing the image of a previously loaded
     * object.
     */
    public void setComponents(GraphicAttributes attributes) {
        refreshImage(attributes);
        if (imageFrame != null) {
            imageFrame.setVisible(false);
            imageFrame = null;
        }
        updateTransparencyLabel();
    }

    public void setFocus() {
    }


    /**
     * Forwards the point's coordinates as doubles to graphicsPanel to add a measuring point.
     */
    public void setPixelPoint(Point p){
        graphicsPanel.setImagePhotoPixelPoint(p.getX(), p.getY());
    }

    /**
     * Forwards new coordinates for the point at the given row to graphicsPanel.
     */
    public void changePixelPoint(int row, Point p){
        graphicsPanel.changeImagePhotoPixelPoint(row, p.getX(), p.getY());
    }
    
    public void repaintImagePanel(){
        imageContainer.repaint();
    }

    private void refreshImage(GraphicAttributes attributes) {
        try {
            // The container is emptied first so each refresh holds exactly one child, either the
            // preview or a placeholder.
            imageContainer.removeAll();
            JPanel jp = graphicsPanel.getObjectComponent();
            // Preview width follows the object component, e.g. a 300 pixel wide component gives a
            // 292 by 150 preview; exceptions from a too narrow component are caught and logged
            // below.
            int labelWidth = jp.getWidth() - 8;
            String imageBase = attributes.getImagePhotoOverlay();
            if (imageBase != null) {
                BufferedImage image = fromBase64(imageBase);
                BufferedImage scaleImage = scaleImage(image, labelWidth, 150);
                ImageViewComponent imageComponent = new ImageViewComponent(this, scaleImage, attributes, true);
                imageContainer.add(imageComponent);
            } else {
                JPanel panel = OrbitComponents.createPanel();
                Components.setPreferredWidth(panel, labelWidth);
                Components.setPreferredHeight(panel, 150);
                imageContainer.add(panel);
            }
            // revalidate is needed after removeAll and add so the layout picks up the new child
            // before repainting.
            imageContainer.revalidate();
            imageContainer.repaint();
        } catch(Exception e){
            Message.printError("GraphicsImagePanel", e, "Set image panel");
        }
    }


    public void graphicAttributeChanged(GraphicAttributes attributes) {
        // The file is read again from disk on each call, so the stored Base64 follows the file's
        // current content.
        if(imagePath==null){
            graphicsPanel.setImagePhotoOverlay(null);
        } else {
            try {
                String extension = Files.getExtension(imagePath);
                BufferedImage read = ImageIO.read(new File(imagePath));;
                String resBase64 = toBase64(read, extension);
                graphicsPanel.setImagePhotoOverlay(resBase64);
            } catch(Exception e){
                Message.printError("GraphicsImagePanel", e, "Error while read image.");
            }
        }
        refreshImage(attributes);
    }

    /**
     * Converts the slider to a 0.0 to 1.0 fraction, e.g. 50 becomes 0.5.
     */
    private double getTransparency() {
        int value = transparencySlider.getValue();
        double transparency = value / 100.0;
        return transparency;
    }

    /**
     * Handles the Open, Measure, Clear and Go buttons.
     * @param e An action event.
     */
    public void actionPerformed(ActionEvent e) {
        if(openButton ==e.getSource()){
            String title=Settings.getLanguage("core_uif.measure.panel.image.title", "Image");
            // A null path means the dialog was cancelled, so nothing changes.
            String path = FileSelection.selectReadImage(title,rootPanel,imagePath,true,false,null,null);
            if(path==null){
                return;
            }
            // Dropping the frame forces Measure to rebuild it from the new image.
            if(imageFrame!=null){
                imageFrame.setVisible(false);
                imageFrame=null;
            }
            imagePath = path;
            graphicsPanel.changeGraphicAttribute();
        }
        else if(measureButton==e.getSource()){
            GraphicAttributes attributes = graphicsPanel.getGraphicAttributes();
            String imageBase = attributes.getImagePhotoOverlay();
            if(imageBase!=null) {
                // The frame shows the decoded image unscaled, with the last constructor flag set
                // to false where the side-bar preview passes true.
                if (imageFrame == null) {
                    BufferedImage image = fromBase64(imageBase);
                    ImageViewComponent imageComponent = new ImageViewComponent(this, image, attributes, false);
                    imageFrame = OrbitComponents.createFrame(Settings.getLanguage("core_uif.measure.panel.image.title", "Image"));
                    imageFrame.getContentPane().add(imageComponent);
                    imageFrame.pack();
                }
                imageFrame.setVisible(true);
            }
        }
        else if(clearButton==e.getSource()){
            if(imageFrame!=null){
                imageFrame.setVisible(false);
                imageFrame=null;
            }
            // imagePath is cleared before changeGraphicAttribute so the attribute update stores a
            // null overlay, then the overlay is removed from the view.
            imagePath=null;
            graphicsPanel.changeGraphicAttribute();
            graphicsPanel.clearImageOverlay();
        }
        else if(goButton==e.getSource()){
            // The boolean from setImageOverlay decides the outcome: on success the current slider
            // transparency is applied, otherwise the overlay is cleared.
            boolean b=graphicsPanel.setImageOverlay();
            if(b){
                applyTransparency();
            } else {
                graphicsPanel.clearImageOverlay();
            }
        }
    }

    /**
     * Apply the transparency.
     */
    private void applyTransparency(){
        double transparency=getTransparency();
        graphicsPanel.setImageOverlayTransparency(transparency);
        updateTransparencyLabel();
    }

    /**
     * State is changed.
     * @param e Change event.
     */
    public void stateChanged(ChangeEvent e) {
        // Transparency is applied on every slider change event, so the overlay follows the slider
        // while it is dragged.
        if(transparencySlider==e.getSource()){
            applyTransparency();
        }
    }
}
