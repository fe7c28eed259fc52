/*
 * Reads a legacy template resource into a DynamicTemplate and its PageManager. The resource is
 * loaded as an array of DataKeys and scanned twice. The first pass applies every "pagemanager" key
 * to the page manager: media, orientation and margins. The second pass turns each "component" key
 * into a DynamicComponent holding a preview block and a print block, chosen by the component's
 * type, and adds it to the template's component list. The page pass must come first because
 * component bounds are shifted by the page manager's left and top values. A failure in one
 * component is logged and the remaining components are still read.
 */
package com.torvibex.orbitx.uif.printmanager.layout;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbitx.uif.annotation.Annotations;
import com.torvibex.orbitx.uif.annotation.ScaledTexts;
import com.torvibex.orbitx.uif.printlayout.border.LineBorder;
import com.torvibex.orbitx.uif.printlayout.content.AnnotationPrintBlock;
import com.torvibex.orbitx.uif.printlayout.content.ImagePrintBlock;
import com.torvibex.orbitx.uif.printlayout.content.ScaleBarPrintBlock;
import com.torvibex.orbitx.uif.printlayout.content.StubPrintBlock;
import com.torvibex.orbitx.uif.printsystem.PageManager;
import com.torvibex.orbitx.uif.printsystem.PrintMedia;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.geom.Point2D;

/**
 * Holds only static helpers; the private constructor below keeps it from being instantiated.
 */
final class LegacyTemplateReader {
    private LegacyTemplateReader() {
    }

    /**
     * Read a font from a datakey.
     *
     * @param properties DataKey
     * @param name String
     *
     * @return Font
     */
    private static Font readFont(DataKey properties, String name) {
        // Child keys are the given prefix plus a suffix, so the prefix "font" reads "fontsize",
        // "fontname" and "fontstyle", with defaults of 10, "SansSerif" and "plain".
        int fontSize;
        String fontName;
        String fontStyle;

        fontSize = properties.getChildIntValue(name+"size",10);
        fontName = properties.getChildValue(name+"name","SansSerif");
        fontStyle = properties.getChildValue(name+"style","plain");

        // Styles are compared case-insensitively, and any unrecognised style, including a misspelt
        // one, falls through to a plain font.
        if (fontStyle.equalsIgnoreCase("bold")) {
            return new Font(fontName,Font.BOLD,fontSize);
        } else if (fontStyle.equalsIgnoreCase("italic")) {
            return new Font(fontName,Font.ITALIC,fontSize);
        } else if (fontStyle.equalsIgnoreCase("bold-italic")) {
            // BOLD and ITALIC are distinct bit flags (1 and 2), so their sum, 3, is the same as
            // combining them with OR.
            return new Font(fontName,Font.BOLD+Font.ITALIC,fontSize);
        } else {
            return new Font(fontName,Font.PLAIN,fontSize);
        }
    }

    /**
     * Read a legacy template.
     *
     * @param path resource path of legacy template
     * @param template DynamicTemplate
     * @param pageManager PageManager
     *
     * @throws Exception if the template can't be read
     */
    static void readLegacyTemplate(String path,DynamicTemplate template,PageManager pageManager) throws Exception {
        // Throws if the resource can't be loaded; errors in individual components are caught
        // inside the second loop and do not reach the caller.
        int i;
        DataKey[] datakey;

        Message.print("LegacyTemplateReader","Reading legacy template '"+path+"'");

        // read the datakey
        datakey = Resources.getDataKeys(path);

        // get resource base
        String base;
        // The base is used later to resolve ImageCmp image names relative to the template's own
        // location.
        base = Resources.getBase(path);

        // configure the page manager

        for (i=0; i<datakey.length; i++) {
            DataKey dk;

            dk = datakey[i];
            // Key names are matched case-insensitively; if several pagemanager keys exist, each is
            // applied in turn and the last one wins.
            if (dk.getName().equalsIgnoreCase("pagemanager") == false) {
                continue;
            }

            boolean landscape;
            double width;
            double height;
            double leftMargin;
            double rightMargin;
            double topMargin;
            double bottomMargin;

                      // Every missing value defaults to false or 0.0.
                      landscape = dk.getChildBooleanValue("landscape",false);

                          width = dk.getChildDoubleValue("width",0.0);
                         height = dk.getChildDoubleValue("height",0.0);

                     leftMargin = dk.getChildDoubleValue("leftMargin",0.0);
                    rightMargin = dk.getChildDoubleValue("rightMargin",0.0);
                      topMargin = dk.getChildDoubleValue("topMargin",0.0);
                   bottomMargin = dk.getChildDoubleValue("bottomMargin",0.0);

            // set print media
            PrintMedia printMedia;
            // In landscape mode the stored width and height are swapped before the media lookup,
            // so width 297 and height 210 become find(210,297).
            if (landscape == true) {
                printMedia = PrintMedia.find(height,width);
            } else {
                printMedia = PrintMedia.find(width,height);
            }
            pageManager.setMedia(printMedia);
            pageManager.setLandscape(landscape);
            // The margins are passed as left, top, right, bottom, which is not the order in which
            // they were read.
            pageManager.setMargins(leftMargin,topMargin,rightMargin,bottomMargin);

            // Logs the media chosen by the lookup together with the orientation flag.
            Message.print("LegacyTemplateReader","Template uses page format "+printMedia+", landscape "+landscape);
        }

        // create the components
        for (i=0; i<datakey.length; i++) {
            DataKey dk;

            // This pass runs after the page manager is configured, because the bounds built below
            // read its left and top values.
            dk = datakey[i];
            if (dk.getName().equalsIgnoreCase("component") == false) {
                continue;
            }

            // Each component sits in its own try block, so a bad entry is logged at the catch
            // below and the loop moves on to the next key.
            try{
                // execute the datakey and create the dynamic component
                //  for the component
                int x;
                int y;
                int width;
                int height;

                // Missing position or size values default to 0.
                x = dk.getChildIntValue("x",0);
                y = dk.getChildIntValue("y",0);
                width = dk.getChildIntValue("width",0);
                height = dk.getChildIntValue("height",0);

                DynamicComponent component;

                component = null;
                // Only the position is shifted by the page manager's offsets; with x 100 and
                // getLeft() 20 the block starts at 80, while width and height are kept as read.
                double[] bounds = {x-pageManager.getLeft(),
                                   y-pageManager.getTop(),
                                   width,
                                   height};

                // Every exit from this labelled block uses break, leaving component either null or
                // set, and control then reaches the add check after the block.
                createComponent: {
                // get the component type
                String type;

                type = dk.getChildValue("type",null);
                // Without a type there is no way to choose a branch, so the entry is skipped with
                // a warning.
                if (type == null) {
                    Message.printWarning("LegacyTemplateReader","Missing property 'TYPE' for a template component");
                    break createComponent;
                }

                // get the component properties
                DataKey properties;

                // Every type needs the properties child, even the branches that never read it,
                // such as LegendCmp and MapCmp.
                if ((properties = dk.getChild("properties")) == null) {
                    Message.printWarning("LegacyTemplateReader","Missing property 'PROPERTIES' for a template component");
                    break createComponent;
                }

                // get the component border visibility flag
                boolean borderVisible;
                borderVisible = dk.getChildBooleanValue("bordervisible",true);

                // create the component
                if (type.equalsIgnoreCase("TextCmp")) {
                    Font font;

                    // Text components take their font from keys under the "font" prefix.
                    font = readFont(properties,"font");

                    String text;
                    Color color;
                    double alignmentX;
                    double alignmentY;

                    // get the text from the properties
                    text = properties.getChildValue("text","");
                    // The color defaults to black when the key is missing.
                    color = properties.getChildColorValue("color",Color.BLACK);

                    // get text alignment information
                    alignmentX = properties.getChildDoubleValue("alignmentx",0.0);
                    // Both alignments default to 0.0 and are used only when the alignment step
                    // further down runs.
                    alignmentY = properties.getChildDoubleValue("alignmenty",0.0);

                    // create an annotation
                    SpatialInformationObject object;
                    {
                        CoordinateModel coordinateModel;
                        SpatialPoint position;
                        Point2D.Double offset;

                        offset = new Point2D.Double();
                        // The annotation is placed at the model origin with a zero offset.
                        coordinateModel =  Annotations.COORDINATE_MODEL;

                        position = SpatialPoint.create(coordinateModel,
                                                       coordinateModel.createXY(0.0,0.0));

                        // The text read from the properties becomes the annotation's content.
                        object = Annotations.createObject(1L,
                                                          401,
                                                          position,
                                                          text,
                                                          offset,
                                                          null);
                        // The style checks use exact equality, so at most one of them sets
                        // FONT_STYLE, and a plain font leaves it unset.
                        ScaledTexts.FONT_NAME.setValue(object,font.getName());
                        ScaledTexts.FONT_SIZE.setValue(object,new Double(font.getSize()));
                        if (font.getStyle() == Font.BOLD) {
                            ScaledTexts.FONT_STYLE.setValue(object,"BOLD");
                        }
                        if (font.getStyle() == Font.ITALIC) {
                            ScaledTexts.FONT_STYLE.setValue(object,"ITALIC");
                        }
                        if (font.getStyle() == (Font.BOLD+Font.ITALIC)) {
                            ScaledTexts.FONT_STYLE.setValue(object,"BOLD-ITALIC");
                        }

                        // The color is stored on the annotation object next to the font values.
                        ScaledTexts.COLOR.setValue(object,color);
                    }

                    // create blocks for printing
                    AnnotationPrintBlock previewBlock;
                    AnnotationPrintBlock printBlock;

                    // The preview and print blocks each get a fresh annotation data set but share
                    // the same annotation object.
                    previewBlock  = new AnnotationPrintBlock(DynamicTemplate.createAnnotationDataSet(),object);
                    printBlock = new AnnotationPrintBlock(DynamicTemplate.createAnnotationDataSet(),object);

                    // create the dynamic component
                    component = new DynamicComponent(template,
                                                     previewBlock,
                                                     printBlock,
                                                     bounds);
                    // Alignment is applied only when the template is attached to a layout
                    // component; otherwise the component keeps the bounds it was read with.
                    if (template.getLayoutComponent() != null) {
                        template.getLayoutComponent(
                        ).getSideBar(
                        ).applyAlignment(component,false,alignmentX,alignmentY);
                    }
                    break createComponent;
                } else if (type.equalsIgnoreCase("CompassRoseCmp")) {
                    String imageResource;

                    // An empty imgLocation falls back to the configured default image path, after
                    // meta mappings in that setting are replaced.
                    imageResource = properties.getChildValue("imgLocation","");
                    if (imageResource.length() == 0) {
                        imageResource = Settings.replaceMetaMappings(Settings.get("template.component.CompassRoseCmp.default"));
                    }

                    // get the image
                    Image image;

                    image = Resources.getImage(imageResource);
                    // A missing image skips the component with a warning rather than adding one
                    // with no image.
                    if (image == null) {
                        Message.printWarning("LegacyTemplateReader","CompassRose image '"+imageResource+"' not found");
                        break createComponent;
                    }

                    // create blocks for printing
                    ImagePrintBlock previewBlock;
                    ImagePrintBlock printBlock;

                    // The compass image is always created with stretch value 0.
                    previewBlock = new ImagePrintBlock(image,0);
                    printBlock = new ImagePrintBlock(image,0);

                    // create the dynamic component
                    component = new DynamicComponent(template,
                                                     previewBlock,
                                                     printBlock,
                                                     bounds);
                    break createComponent;
                } else if (type.equalsIgnoreCase("ImageCmp")) {
                    String imageName;

                    // An empty imgName skips the component silently, with no warning.
                    imageName = properties.getChildValue("imgName","");
                    if (imageName.length() == 0) {
                        break createComponent;
                    }

                    // get the image
                    Image image;

                    String imageResource;

                    // Unlike the compass image, this name is resolved relative to the template's
                    // base.
                    imageResource = Resources.combine(base,imageName);

                    image = Resources.getImage(imageResource);
                    if (image == null) {
                        Message.printWarning("LegacyTemplateReader","CompassRose image '"+imageResource+"' not found");
                        break createComponent;
                    }

                    int stretchMethod;

                    // The stored stretch method is mapped as follows: 20 gives stretch 1, 30 gives
                    // 2, and any other value, including the default 10, gives 0.
                    stretchMethod = properties.getChildIntValue("stretchMethod",10);

                    // create blocks for printing
                    ImagePrintBlock previewBlock;
                    ImagePrintBlock printBlock;

                    int stretch;

                    stretch = 0;
                    if (stretchMethod == 20) {
                        stretch = 1;
                    }
                    if (stretchMethod == 30) {
                        stretch = 2;
                    }

                    previewBlock = new ImagePrintBlock(image,stretch);
                    printBlock = new ImagePrintBlock(image,stretch);

                    // create the dynamic component
                    component = new DynamicComponent(template,
                                                     previewBlock,
                                                     printBlock,
                                                     bounds);
                    break createComponent;
                } else if (type.equalsIgnoreCase("LegendCmp")) {
                    StubPrintBlock previewBlock;
                    StubPrintBlock printBlock;

                    // The legend is a stub block named MAP_LEGEND, with both blocks using the same
                    // name.
                    previewBlock = new StubPrintBlock("MAP_LEGEND");
                    printBlock = new StubPrintBlock("MAP_LEGEND");

                    // create the dynamic component
                    component = new DynamicComponent(template,
                                                     previewBlock,
                                                     printBlock,
                                                     bounds);
                    break createComponent;
                } else if (type.equalsIgnoreCase("MapCmp")) {
                    StubPrintBlock previewBlock;
                    StubPrintBlock printBlock;

                    // MAP is the same name that ScaleCmp blocks below refer to, and the one
                    // processPrintData in LayoutPrintManager looks up in the block lists.
                    previewBlock = new StubPrintBlock("MAP");
                    printBlock = new StubPrintBlock("MAP");

                    // Both map blocks get a black line border of width 1.0.
                    previewBlock.setBorder(new LineBorder(Color.BLACK,1.0,true));
                    printBlock.setBorder(new LineBorder(Color.BLACK,1.0,true));

                    // create the dynamic component
                    component = new DynamicComponent(template,
                                                     previewBlock,
                                                     printBlock,
                                                     bounds);
                    break createComponent;
                } else if (type.equalsIgnoreCase("RuntimeParamCmp")) {
                    String blockName;

                    // An empty or missing blockName matches none of the names below, so it ends in
                    // the "not supported" warning.
                    blockName = properties.getChildValue("blockName","");

                    Font font;

                    font = readFont(properties,"font");

                    Color color;

                    color = properties.getChildColorValue("color",Color.BLACK);

                    // get text alignment information
                    double alignmentX;
                    double alignmentY;
                    alignmentX = properties.getChildDoubleValue("alignmentx",0.0);
                    alignmentY = properties.getChildDoubleValue("alignmenty",0.0);

                    boolean stub;

                    stub = false;

                    // These five names, matched case-insensitively, become stub blocks; all other
                    // names are handled as placeholder text.
                    if (blockName.equalsIgnoreCase("OBJECT_PROPERTIES") == true) {
                        stub = true;
                    }
                    if (blockName.equalsIgnoreCase("INFORMATION1") == true) {
                        stub = true;
                    }
                    if (blockName.equalsIgnoreCase("INFORMATION2") == true) {
                        stub = true;
                    }
                    if (blockName.equalsIgnoreCase("INFORMATION3") == true) {
                        stub = true;
                    }
                    if (blockName.equalsIgnoreCase("TITLE") == true) {
                        stub = true;
                    }

                    if (stub == true) {
                        StubPrintBlock previewBlock;
                        StubPrintBlock printBlock;

                        previewBlock = new StubPrintBlock(blockName);
                        printBlock = new StubPrintBlock(blockName);

                        // The stub blocks carry the font and color read from the properties as
                        // text overrides.
                        previewBlock.setTextOverrides(font,color);
                        printBlock.setTextOverrides(font,color);

                        // create the dynamic component
                        component = new DynamicComponent(template,
                                                         previewBlock,
                                                         printBlock,
                                                         bounds);
                        break createComponent;
                    } else {
                        String text;

                        // The remaining supported names map to a placeholder string; for example,
                        // "date" in any case becomes the text "{Date}".
                        if (blockName.equalsIgnoreCase("DATE")) {
                            text = "{Date}";
                        } else if (blockName.equalsIgnoreCase("PRINTED_BY")) {
                            text = "{PrintedBy}";
                        } else if (blockName.equalsIgnoreCase("SCALE")) {
                            text = "{Scale}";
                        } else {
                            Message.printWarning("LegacyTemplateReader","Runtime block '"+blockName+"' not supported");
                            break createComponent;
                        }

                        // create an annotation
                        SpatialInformationObject object;
                        {
                            CoordinateModel coordinateModel;
                            SpatialPoint position;
                            Point2D.Double offset;

                            offset = new Point2D.Double();
                            coordinateModel =  Annotations.COORDINATE_MODEL;

                            position = SpatialPoint.create(coordinateModel,
                                                           coordinateModel.createXY(0.0,0.0));

                            // The annotation is built the same way as in the TextCmp branch, with
                            // the placeholder as its text.
                            object = Annotations.createObject(1L,
                                                              401,
                                                              position,
                                                              text,
                                                              offset,
                                                              null);
                            ScaledTexts.FONT_NAME.setValue(object,font.getName());
                            ScaledTexts.FONT_SIZE.setValue(object,new Double(font.getSize()));
                            if (font.getStyle() == Font.BOLD) {
                                ScaledTexts.FONT_STYLE.setValue(object,"BOLD");
                            }
                            if (font.getStyle() == Font.ITALIC) {
                                ScaledTexts.FONT_STYLE.setValue(object,"ITALIC");
                            }
                            if (font.getStyle() == (Font.BOLD+Font.ITALIC)) {
                                ScaledTexts.FONT_STYLE.setValue(object,"BOLD-ITALIC");
                            }

                            ScaledTexts.COLOR.setValue(object,color);
                        }

                        // create blocks for printing
                        AnnotationPrintBlock previewBlock;
                        AnnotationPrintBlock printBlock;

                        // As in TextCmp, the two blocks get separate data sets but share one
                        // annotation object.
                        previewBlock  = new AnnotationPrintBlock(DynamicTemplate.createAnnotationDataSet(),object);
                        printBlock = new AnnotationPrintBlock(DynamicTemplate.createAnnotationDataSet(),object);
                        // create the dynamic component
                        component = new DynamicComponent(template,
                                                         previewBlock,
                                                         printBlock,
                                                         bounds);
                        // Alignment is again applied only when a layout component is attached.
                        if (template.getLayoutComponent() != null) {
                            template.getLayoutComponent(
                            ).getSideBar(
                            ).applyAlignment(component,false,alignmentX,alignmentY);
                        }
                        break createComponent;
                    }
                } else if (type.equalsIgnoreCase("ScaleCmp")) {
                    int barType;
                    String unit;
                    Font font;

                    // A non-numeric bartype makes parseInt throw; the outer catch logs it and the
                    // component is skipped.
                    barType = Integer.parseInt(properties.getChildValue("bartype","0"));
                    unit = properties.getChildValue("unit","");
                    // The scale bar font is fixed at plain SansSerif size 18; no font keys are
                    // read for this type.
                    font = new Font("SansSerif",Font.PLAIN,18);

                    ScaleBarPrintBlock previewBlock;
                    ScaleBarPrintBlock printBlock;

                    // Both scale bar blocks are given the name MAP, the name used by the map stub
                    // blocks.
                    previewBlock = new ScaleBarPrintBlock(barType,unit,font,"MAP");
                    printBlock = new ScaleBarPrintBlock(barType,unit,font,"MAP");

                    // create the dynamic component
                    component = new DynamicComponent(template,
                                                     previewBlock,
                                                     printBlock,
                                                     bounds);
                    break createComponent;
                } else if (type.equalsIgnoreCase("MapOverviewCmp")) {
                    // MapOverviewCmp and LegendOverviewComponent are recognised but create
                    // nothing, and no warning is logged for them.
                    break createComponent;
                } else if (type.equalsIgnoreCase("LegendOverviewComponent")) {
                    break createComponent;
                }
                // Only an unrecognised type reaches this line, because every matched branch breaks
                // out of the block first.
                Message.printWarning("LegacyTemplateReader","Unable to create component of type '"+type+"'");
                }

                // Only created components are added; any skipped entry leaves the template's
                // component list unchanged.
                if (component != null) {
                    template.getComponents().add(component);
                }
            } catch (Exception e) {
                // The error is logged and the loop continues, so one faulty component does not
                // stop the rest of the template from loading.
                Message.printError("LegacyTemplateReader",e,"Error while adding component to template");
            }
        }
    }
}
