package com.torvibex.orbitx.uif.util.overlay.label;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Class for renderering labeled layer callouts and pointers onto an overlay,
 * such as the annotation overlay.
 */
public class OverlayLabelRenderer {
    
    /**
     * label, labelLocation and offsetFromPoint must not be null. A null label gives a null line
     * list, and the others fail on the switch or on unboxing. The graphics colour and stroke are
     * left changed when this returns.
     */
    public static void renderLabel(
            
            // Layer pin renderer should receive this Graphics2D object
            Graphics2D g2d,

            // Label text to render
            String label,

            // On which side of the polygon point to render the label
            LabelLocation labelLocation,
            Point          polygonPointRenderOntoLabel,
            Integer offsetFromPoint,
            
            LabelConfiguration config){

        // To write the string, we need to split it up into rows at space locations
        List<String> labelStringLines = split_string_with_linebreaks_into_lines_of_max_length(label, "\n", config.maxCharsPerLine, "-");

        // To write the string in the annotation, we need to know the overall dimensions it requires
        // We need to know how wide the string is in pixels
        int widestStringLine_px = 0;
        // Widths are measured with the current font of g2d, so the font must be set before
        // calling.
        for (String thisStringLine : labelStringLines)
            widestStringLine_px = Math.max(widestStringLine_px, g2d.getFontMetrics().stringWidth(thisStringLine));
        // And how tall - this depends on the number of lines
        int height_each_line_px = g2d.getFontMetrics().getAscent() + g2d.getFontMetrics().getDescent() + config.spaceBetweenLines; // The distance between the baselines is the ascent of the font plus the descent plus the space between lines
        // Subtracting the descent from a row's bottom gives its baseline. With ascent 12, descent
        // 3 and the default spacing 3, each row is 18 px and the first baseline falls 15 px below
        // the top padding.
        int bottom_of_first_line_relative_to_bottom_of_total_text = g2d.getFontMetrics().getDescent();
        int widthOfBox_withoutPadding_px = widestStringLine_px;
        // Example: 3 lines at 18 px give 54, plus the default top and bottom padding of 3 + 3
        // gives a box 60 px tall.
        int heightOfBox_withoutPadding_px = labelStringLines.size() * height_each_line_px;
        int widthOfBox_withPadding_px = widthOfBox_withoutPadding_px + config.padding.left + config.padding.right;
        int heightOfBox_withPadding_px = heightOfBox_withoutPadding_px + config.padding.top + config.padding.bottom;
        
        Point positionToPlaceNewLabel = new Point();
        
        // Calculate x offsets for each orientation
        int offsetFromPoint_x_toBoxLeft =   (int)polygonPointRenderOntoLabel.getX() - offsetFromPoint-widthOfBox_withPadding_px;
        // Left and top positions subtract the whole box, so its far edge sits offsetFromPoint away
        // from the point. Centred positions ignore the offset on that axis. For x 200, offset 10
        // and width 110, left is 80, centre 145 and right 210.
        int offsetFromPoint_x_toBoxCentre = (int)polygonPointRenderOntoLabel.getX() - widthOfBox_withPadding_px/2;
        int offsetFromPoint_x_toBoxRight =  (int)polygonPointRenderOntoLabel.getX() + offsetFromPoint;
        
        // Calculate y offsets for each orientation
        int offsetFromPoint_y_toBoxTop =    (int)polygonPointRenderOntoLabel.getY() - offsetFromPoint-heightOfBox_withPadding_px;
        int offsetFromPoint_y_toBoxCentre = (int)polygonPointRenderOntoLabel.getY() - heightOfBox_withPadding_px/2;
        int offsetFromPoint_y_toBoxBottom = (int)polygonPointRenderOntoLabel.getY() + offsetFromPoint;
        
        // BOTTOM has no case of its own and is placed by the default branch, centred below the
        // point.
        switch (labelLocation){
            
            case TOP: positionToPlaceNewLabel.setLocation(
                    offsetFromPoint_x_toBoxCentre,
                    offsetFromPoint_y_toBoxTop
                    ); break;
                
            case RIGHT: positionToPlaceNewLabel.setLocation(
                    offsetFromPoint_x_toBoxRight,
                    offsetFromPoint_y_toBoxCentre
                    ); break;
                
            case LEFT: positionToPlaceNewLabel.setLocation(
                    offsetFromPoint_x_toBoxLeft,
                    offsetFromPoint_y_toBoxCentre
                    ); break;
                
                
            case TOP_LEFT: positionToPlaceNewLabel.setLocation(
                    offsetFromPoint_x_toBoxLeft,
                    offsetFromPoint_y_toBoxTop
                    ); break;
            
            case TOP_RIGHT: positionToPlaceNewLabel.setLocation(
                    offsetFromPoint_x_toBoxRight,
                    offsetFromPoint_y_toBoxTop
                    ); break;
            
            case BOTTOM_LEFT: positionToPlaceNewLabel.setLocation(
                    offsetFromPoint_x_toBoxLeft,
                    offsetFromPoint_y_toBoxBottom
                    ); break;
                
            case BOTTOM_RIGHT: positionToPlaceNewLabel.setLocation(
                    offsetFromPoint_x_toBoxRight,
                    offsetFromPoint_y_toBoxBottom
                    ); break;
                
            default: positionToPlaceNewLabel.setLocation(
                    offsetFromPoint_x_toBoxCentre,
                    offsetFromPoint_y_toBoxBottom
                    ); break;
        }
        
        // Fill balloon background
        g2d.setColor(config.fillColor);
        g2d.fillRoundRect(
                positionToPlaceNewLabel.x,
                positionToPlaceNewLabel.y,
                widthOfBox_withPadding_px,
                heightOfBox_withPadding_px,
                config.cornerArcRadius,
                config.cornerArcRadius
        );

        // Draw balloon border
        g2d.setColor(config.borderColor);
        g2d.setStroke(new BasicStroke(config.borderWidth));
        // The border is drawn after the fill so it sits on top, and its corner arc grows with the
        // border width.
        g2d.drawRoundRect(
                positionToPlaceNewLabel.x,
                positionToPlaceNewLabel.y,
                widthOfBox_withPadding_px,
                heightOfBox_withPadding_px,
                config.cornerArcRadius + config.borderWidth,
                config.cornerArcRadius + config.borderWidth
        );
        
        // Draw text lines
        g2d.setColor(config.textColor);
        // Starts at 1 because each baseline is one full row height below the top of its row, less
        // the descent.
        int stringLinesIndex = 1;
        for (String thisStringLine : labelStringLines)
            g2d.drawString(
                    thisStringLine,
                    positionToPlaceNewLabel.x + config.padding.left,
                    positionToPlaceNewLabel.y + config.padding.top + stringLinesIndex++ * height_each_line_px - bottom_of_first_line_relative_to_bottom_of_total_text
            );
    }
    
    /**
     * Determine an optimum black-or-white color for the foreground of a label.
     * 
     * @param backgroundColor
     * @return 
     */
    public static Color getMonochromeContrastColor(Color backgroundColor){
        // Calculate brightness
        Integer brightness_0_255           = (backgroundColor.getRed() * 299 + backgroundColor.getGreen() * 587 + backgroundColor.getBlue() * 114) / 1000;
        // The weights are the common perceived-brightness formula in thousandths, truncated by
        // integer division. Pure red gives 76 and gets white. The default grey fill of 224 gives
        // 224 and gets black.
        if (brightness_0_255 >= 128)
            return Color.BLACK;
        else
            return Color.WHITE;
    }

////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////
//  TEXT SPLITTING METHODS
////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////

    /**
     * Split the given string into lines of maximum characters per line.
     * @param string
     * @param maxCharsPerLine
     * @param separator
     * @return 
     */
    static public List<String> split_string_into_lines_of_max_length(
            String string,
            int maxCharsPerLine,
            String separator)
    {
        if (string == null) return null;
        List<String> outputLines = new ArrayList<>();
        // A null separator makes hard breaks with no mark.
        if (separator == null) separator = "";
        // Strings no longer than maxCharsPerLine, including the empty string, come back as a
        // single line.
        while(string.length() > maxCharsPerLine){
            int indexToSplitString = Math.min(maxCharsPerLine, string.length()); // Lets assume we can just split the string exactly at the maximum number of characters per line limit
            // Only spaces inside the first maxCharsPerLine characters count. The space itself is
            // dropped when the remainder is trimmed.
            int indexOfLastSpace = string.substring(0, indexToSplitString).lastIndexOf(" ");
            String thisLine;
            if (indexOfLastSpace != -1){
                // There is a space to split the string at
                // Let's put the string up to the last space into this line and continue
                indexToSplitString = indexOfLastSpace;
                thisLine = string.substring(0, indexToSplitString);
            } else {
                // There is no space, so we need to introduce a dash at the end of this line if the character after the character slice end exists
                // Add a dash only if there is a next character AND adding the dash onto the end of the current thisLine won't exceed the maxCharsPerLine
                if (
                        indexToSplitString < string.length() &&
                        indexToSplitString + separator.length() > maxCharsPerLine
                        ) indexToSplitString = indexToSplitString - separator.length();
                // On a hard break the cut is pulled back by the separator length so that line plus
                // separator still fits. With max 5 and "-", "abcdefgh" becomes "abcd-" then
                // "efgh".
                thisLine = string.substring(0, indexToSplitString) + separator;
            }
            // Add string slice to output lines
            outputLines.add(thisLine);
            // The remaining output is the remaining string
            string = string.substring(indexToSplitString).trim();
        }
        // Add last part of string to output
        outputLines.add(string);
        return outputLines;
    }

    /**
     * Split the given string into lines with a maximum number of characters per line.
     * Line breaks are found where the 'stringLineBreak' argument is present in the string.
     * 
     * Repeatedly uses the split_string_into_lines_of_max_length function to produce a list of
     * line strings for the annotation balloon.
     * 
     * @param string  The string to split into lines of a maximum number of characters per line
     * @param newlineCharacterSequence - the characters required in the string to mark a new line
     * @param maxCharsPerLine - the maximum number of characters per line
     * @param separator  The characters to place at the end of the split lines to denote that they are not complete sentences
     * @return 
     */
    static public List<String> split_string_with_linebreaks_into_lines_of_max_length(
            String string,
            String newlineCharacterSequence,
            int maxCharsPerLine,
            String separator)
    {
        if (string == null) return null;
        // Split the string into lines at each occurrence of the newline character sequence
        String[] splitString = string.split(Pattern.quote(newlineCharacterSequence));
        List<String> outputLines = new ArrayList<>();
        // Now, break each string line down into multiple up to maxCharsPerLine characters lines
        for (String thisLine : splitString)
            outputLines.addAll(split_string_into_lines_of_max_length(thisLine, maxCharsPerLine, separator));
        return outputLines;
    }
    
    /**
     * A configuration object which holds all details required to create an overlay label.
     */
    public static class LabelConfiguration {
        /**
         * Arguments are top, right, bottom, left, so the default is 3 px vertically and 5 px
         * horizontally. All fields are Integer and are unboxed while rendering, so none may be
         * null.
         */
        public FourSides padding = new FourSides(3, 5, 3, 5);
        public Color fillColor = new Color(224, 224, 224);
        public Integer borderWidth = 1;
        public Color borderColor = Color.GRAY;
        public Integer cornerArcRadius = 8;
        public Integer spaceBetweenLines = 3;
        public Integer maxCharsPerLine = 65;
        public Color   textColor = Color.BLACK;
    }
    
    /**
     * A class to contain four integer values - typically used to store padding offsets.
     */
    public static class FourSides {
        /**
         * Declared clockwise from the top, the same order the constructor takes.
         */
        public Integer top, right, bottom, left;
        public FourSides(Integer top, Integer right, Integer bottom, Integer left){
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            this.left = left;
        }
    }
    
    /**
     * Possible locations for the label.
     */
    public static enum LabelLocation {
        TOP, RIGHT, BOTTOM, LEFT, TOP_RIGHT, BOTTOM_RIGHT, BOTTOM_LEFT, TOP_LEFT
    }
}
