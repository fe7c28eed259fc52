package com.torvibex.orbitx.uif.legendeditor.editors.parameter;

import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.style.Textures;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorConfiguration;
import com.torvibex.orbitx.uif.legendeditor.editors.EditorContext;
import com.torvibex.orbitx.uif.legendeditor.editors.I_ModifierSetEditor;
import com.torvibex.tool.image.util.ImageUtil;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JComboBox;

/**
 * <code>TextureNameParameterEditor</code> allows a user to select a texture by
 * its {@code String} name.
 * <br>
 * The textures are provided by the Textures class. An empty name stands for
 * no texture.
 */
public class TextureNameParameterEditor extends AbstractParameterEditor
    implements ActionListener {

    /**
     * Creates a new <code>TextureNameParameterEditor</code> with the specified 
     * parameter <code>ParameterDescription</code>, the <code>EditorContext</code>, 
     * <code>EditorConfiguration</code> parameter and the ModifierSet.
     * <br>
     * The combo box is filled with a "none" item followed by all textures
     * listed by the Textures class.
     */
    public TextureNameParameterEditor(
        ParameterDescription description,
        EditorContext context,
        EditorConfiguration configuration,
        ModifierSet modifierSet) {

        super(description, context, configuration, modifierSet);
        
        JComboBox editorComponent = OrbitComponents.createComboBox(new ItemHolder[0]);
        editorComponent.setRenderer(new TextureCellRenderer());

        // add none texture
        addTextureItem(editorComponent, Settings.getLanguage("uif.legendeditor.texturename.none", "None"), null);
           
        String[] textureNames = Textures.listTextureNames();
        
        BufferedImage image;
        for (String textureName : textureNames) {
            image = Textures.getTexture(textureName);
            if (image != null) {
                addTextureItem(editorComponent, textureName, image);
            } else {
                Message.print("TextureNameParameterEditor", 
                        "Failed to read texture : " + textureName);
                // A texture that fails to load is skipped, so textures listed after it
                // are still offered.
                continue;
            }
        }
        // The listener is attached only after the items are added, so filling the box does not
        // write a value back into the parameter.
        editorComponent.addActionListener(this);
        component = editorComponent;
        
        // Selects the item that matches the parameter's current value.
        newValue();
    }
    
    /** 
     * Adds a new item to the given combo box that has the given image and 
     * title.
     */
    private static void addTextureItem(JComboBox<ItemHolder> comboBox, String title, BufferedImage image) {

        // crop the image to the maximum dimensions of the 
        // texture cell renderer (MAX_WIDTH, MAX_HEIGHT)
        BufferedImage croppedImage = image;
        // The "none" item keeps a null image; actionPerformed relies on that null to recognise it.
        if (image != null) {
            croppedImage = ImageUtil.crop(image, 
                0, 0, TextureCellRenderer.MAX_WIDTH, TextureCellRenderer.MAX_HEIGHT, true);
        }

        comboBox.addItem(new ItemHolder(croppedImage, title));
    }

    @Override
    protected void newValue() {
        String value = (String)getValue();
        // A missing name leaves the current selection shown.
        if (value == null) {
            return;
        }
        
        // An empty name selects index 0, the "none" item, which the constructor always adds first.
        if (value.length() == 0) {
            // this is the default name for no texture, so select the 
            // first element (which should be No Texture)
            JComboBox comboBox = (JComboBox)component;
            comboBox.setSelectedIndex(0);

        } else {
            JComboBox comboBox = (JComboBox)component;
            
            // for all the texture names in the combo box, check if the name
            // we want to select is equal to the current name.
            ItemHolder currentHolder;
            for (int i=0; i < comboBox.getItemCount(); i++) {
                currentHolder = (ItemHolder)comboBox.getItemAt(i);
                // Matches on the title, which is the texture name for every item except the first.
                if (value.equals(currentHolder.getTitle())) {
                    comboBox.setSelectedIndex(i);
                    return;
                }
            }
            // If no title matches, the previous selection is left as it was and only a message is
            // printed.
            Message.print("TextureNameParameterEditor", "Texture name '" + value +
                "' not found in combobox");
        }
    }

    @Override
    public I_ModifierSetEditor copy() {
        // The copy builds its own combo box and reloads the textures.
        return new TextureNameParameterEditor(parameter, context, configuration, modifierSet);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // an item was selected in the combo box, so update the parameter 
        // value...
        JComboBox comboBox = (JComboBox)component;
        ItemHolder currentHolder = (ItemHolder)comboBox.getSelectedItem();
        
        String newValue = currentHolder.getTitle();
        // The "none" item is recognised by its null image rather than its title, because the title
        // comes from the language settings.
        if (currentHolder.getObject() == null) {
            newValue = "";
        }

        setValue(newValue);
    }
}
