package com.torvibex.orbitx.uif.printlayout.content;

import com.torvibex.orbitx.uif.printlayout.PrintBlock;
import com.torvibex.orbitx.uif.printlayout.PrintBlockList;
import com.torvibex.orbitx.uif.printlayout.RenderManager;
import com.torvibex.orbitx.uif.printlayout.layout.LayoutUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.util.ArrayList;

/**
 * <p>This block can store data from any data source in the following format:</p>
 *
 * <ul>
 *   <li>Table header (constant)</li>
 *   <li>Table field tags (constant)</li>
 *   <li>Table data lines (collection)</li>
 *   <li>Table footer (constant)</li>
 * </ul>
 *
 * <p>The header, data and footers columns all have to have the same number of fields.</p>
 * 
 */
public class TablePrintBlock extends PrintBlock {


    /**
     * This interface provides callback to adjust the data fields based on the current data line
     * (cargo).
     */
    public interface DataFieldsAdjuster {

        /**
         * The same prototype array is passed for every line, so changes that the next line's
         * values do not overwrite carry over to it.
         */
        public void adjustDataFields(ItemPrintBlock[] dataFields, Object cargo);
    }


    private double lineHeight;
    private boolean autoRowHeight;
    private ItemPrintBlock[] headerFields;
    private ItemPrintBlock[] footerFields;
    /**
     * These are shared prototypes. Rendering and addDataLine() refill them with each line's
     * values.
     */
    private ItemPrintBlock[] dataFields;
    private ArrayList<TableLineHolder> dataLines;
    private boolean drawGridLines;
    private Color gridLineColor;
    private double gridLineWidth;
    private boolean adjustTableWidth;
    private DataFieldsAdjuster dataFieldsAdjuster;


    /**
     * Constructor.
     * @param lineHeight The preferred line height.
     */
    public TablePrintBlock(double lineHeight) {
        this(lineHeight, false);
    }


    /**
     * Constructor.
     * @param lineHeight The preferred line height.
     * @param autoRowHeight If this is set to true, then the row height is taken from the
     * highest data field of the line. Otherwise the given line height is used for dimensioning.
     */
    public TablePrintBlock(double lineHeight, boolean autoRowHeight) {
        this.lineHeight = lineHeight;
        this.autoRowHeight = autoRowHeight;
        dataLines = new ArrayList<TableLineHolder>();
        adjustTableWidth = true;
        drawGridLines = true;
        gridLineColor = Color.black;
        gridLineWidth = 1;
    }


    /**
     * Get the table width adjustment flag.
     * @see #setAdjustTableWidth
     */
    public boolean getAdjustTableWidth() {
        return adjustTableWidth;
    }


    /**
     * Set the table width adjustment flag.
     * @param autoWidth If this is true, then the rendering will adjust the table width
     * (using the horizontal scale) in order to use all the width that is available in the block.
     */
    public void setAdjustTableWidth(boolean autoWidth) {
        adjustTableWidth = autoWidth;
    }


    /**
     * Get the data fields adjuster.
     */
    public DataFieldsAdjuster getDataFieldsAdjuster() {
        return dataFieldsAdjuster;
    }


    /**
     * Set the data fields adjuster.
     * @param adjuster The adjuster. The data fields are adjusted according to it.
     */
    public void setDataFieldsAdjuster(DataFieldsAdjuster adjuster) {
        dataFieldsAdjuster = adjuster;
    }


    /**
     * Get the line height.
     */
    public double getLineHeight() {
        return lineHeight;
    }


    /**
     * Set the line height.
     * @param lineHeight The line height in page units.
     */
    public void setLineHeight(double lineHeight) {
        this.lineHeight = lineHeight;
    }


    /**
     * Get the grid line drawing flag.
     */
    public boolean getDrawGridLines() {
        return drawGridLines;
    }


    /**
     * Set the grid line drawing flag.
     * @param drawGridLines If true, then the grid is drawn.
     */
    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }


    /**
     * Get the grid line color.
     */
    public Color getGridLineColor() {
        return gridLineColor;
    }


    /**
     * Set the grid line color.
     * @param gridLineColor The grid line color.
     */
    public void setGridLineColor(Color gridLineColor) {
        this.gridLineColor = gridLineColor;
    }


    /**
     * Get the grid line width.
     */
    public double getGridLineWidth() {
        return gridLineWidth;
    }


    /**
     * Set the grid line width.
     * @param gridLineWidth The grid line width in page units.
     */
    public void setGridLineWidth(double gridLineWidth) {
        this.gridLineWidth = gridLineWidth;
    }


    /**
     * Get the header fields.
     */
    public ItemPrintBlock[] getHeaderFields() {
        return headerFields;
    }


    /**
     * Set the header fields.
     * @param fields The fields.
     */
    public void setHeaderFields(ItemPrintBlock[] fields) {
        headerFields = fields;
    }


    /**
     * Get the footer fields.
     */
    public ItemPrintBlock[] getFooterFields() {
        return footerFields;
    }


    /**
     * Set the footer fields.
     * @param fields The fields.
     */
    public void setFooterFields(ItemPrintBlock[] fields) {
        footerFields = fields;
    }


    /**
     * Get the datafield prototypes. They are adjusted to each data line when rendering.
     */
    public ItemPrintBlock[] getDataFields() {
        return dataFields;
    }


    /**
     * Set the datafield prototypes.
     * @param fields An array of the fields.
     */
    public void setDataFields(ItemPrintBlock[] fields) {
        dataFields = fields;
    }


    /**
     * Remove all data lines.
     */
    public void clearDataLines() {
        dataLines.clear();
    }


    /**
     * Get the number of data lines in the block.
     */
    public int getDataLineCount() {
        return dataLines.size();
    }


    /**
     * Kind codes: 0 is data, 1 is empty, 2 is page break. An index out of range throws
     * IndexOutOfBoundsException.
     */
    public boolean isDataLine(int index) {
        return (dataLines.get(index)).kind == 0;
    }


    public boolean isEmptyLine(int index) {
        return (dataLines.get(index)).kind == 1;
    }


    public boolean isPageBreak(int index) {
        return (dataLines.get(index)).kind == 2;
    }


    /**
     * Get the data fields (case DataLine).
     * @param index The data line index.
     */
    public Object[] getDataLineFields(int index) {
        // Returns null for empty lines and page breaks.
        return (dataLines.get(index)).fields;
    }


    /**
     * Get the cargo (case DataLine).
     * @param index The data line index.
     */
    public Object getDataLineCargo(int index) {
        return (dataLines.get(index)).cargo;
    }


    /**
     * Add a data line.
     * @param fields The fields. The count must equal the number of data fields.
     *
     * @exception RuntimeException Thrown if the data fields are not set or the fields array
     * contains invalid field count.
     */
    public void addDataLine(Object[] fields) {
        addDataLine(fields, null);
    }


    /**
     * Add a data line.
     * @param fields The fields. The count must equal the number of data fields.
     * @param cargo A free object that later can be used in event handling.
     *
     * @exception RuntimeException Thrown if the data fields are not set or the fields array
     * contains invalid field count.
     */
    public void addDataLine(Object[] fields, Object cargo) {

        // The data fields must be set first, because they fix the field count and measure auto row
        // heights.
        if (dataFields == null) {
            throw new RuntimeException
                ("TablePrintBlock : Set the data fields before adding lines");
        }

        // A null fields array throws NullPointerException here.
        if (dataFields.length != fields.length) {
            throw new RuntimeException
                ("TablePrintBlock : The field count " + fields.length +
                 " of the new data line differs from the table field count " + dataFields.length);
        }

        TableLineHolder line = new TableLineHolder(0, fields, cargo);

        dataLines.add(line);

        // Store heights.
        double height = 0;
        if (autoRowHeight) {
            if (line.kind == 2) {
                height = 0;
            } else {
                // Measuring fills the shared prototypes with this line's values and runs the
                // adjuster, so they are left holding the last added line.
                adjustFieldsToLine(line);

                double rowMaxHeight = LayoutUtils.getMaxHeight(dataFields);
                height = rowMaxHeight;
            }
        }
        // The height is fixed when the line is added. Later changes to the prototypes or the
        // adjuster do not resize existing lines. Without autoRowHeight it stays 0 and lineHeight
        // is used instead.
        line.height = height;
    }


    /**
     * Add an empty dataline into the table.
     */
    public void addEmptyLine() {
        addEmptyLine(null);
    }


    /**
     * Add an empty dataline into the table.
     * @param cargo The cargo
     */
    public void addEmptyLine(Object cargo) {

        // Field array is null in this case.
        dataLines.add(new TableLineHolder(1, null, cargo));
    }


    /**
     * Add a page break line.
     */
    public void addPageBreak() {
        // A page break has no fields or cargo and always counts as zero height.
        dataLines.add(new TableLineHolder(2, null, null));
    }


    /**
     * Get the header height of the block. It is solved from the header fields.
     */
    public double getHeaderHeight() {
        if (headerFields == null) {
            return 0;
        }
        return LayoutUtils.getMaxHeight(headerFields);
    }


    /**
     * Get the footer height of the block. It is solved from the footer fields.
     */
    public double getFooterHeight() {
        if (footerFields == null) {
            return 0;
        }
        return LayoutUtils.getMaxHeight(footerFields);
    }


    /**
     * Get the row height for a given row.
     */
    private double rowHeight(TableLineHolder line) {
        // Page break gives 0. An empty line always gives lineHeight, even in auto mode. For
        // example, with lineHeight 12 and a stored height of 18 in auto mode, a data line gives 18
        // and an empty line gives 12.
        if (line.kind == 2) {
            return 0;
        }
        if (line.kind == 1) {
            return lineHeight;
        }
        return autoRowHeight ? line.height : lineHeight;
    }


    /**
     * Get the number of columns in the table.
     */
    public int getColumnCount() {

        // The first non-null array sets the column count, and columnWidth() uses the same order.
        // This is why all arrays must have the same length; a shorter header throws
        // ArrayIndexOutOfBoundsException in other loops.
        if (headerFields != null) {
            return headerFields.length;
        }
        if (footerFields != null) {
            return footerFields.length;
        }
        if (dataFields != null) {
            return dataFields.length;
        }
        return 0;
    }


    /**
     * Get the column width. It is taken from the header fields, else from the footer fields,
     * else from the data fields.
     */
    private double columnWidth(int index) {
        if (headerFields != null) {
            return headerFields[index].getPreferredSize()[0];
        }
        if (footerFields != null) {
            return footerFields[index].getPreferredSize()[0];
        }
        if (dataFields != null) {
            return dataFields[index].getPreferredSize()[0];
        }
        return 0;
    }


    /**
     * The total table width.
     */
    private double totalWidth() {
        double width = 0;
        int columnCount = getColumnCount();
        // Example: column widths 40, 60 and 30 give 130.
        for (int i = 0; i < columnCount; i++) {
            width += columnWidth(i);
        }
        return width;
    }


    /**
     * Get the preferred width of the table block.
     */
    @Override
    protected double getPreferredWidth() {
        return margins.left() + margins.right() + totalWidth();
    }


    /**
     * The preferred height of the block.
     */
    @Override
    protected double getPreferredHeight() {
        // Only explicit page breaks split pages here, and the tallest page is counted, not the
        // sum. For example, rows of 10 and 10, then a break, then 10 give pages of 20 and 10, so
        // 20 is used.
        double preferredHeight =
            margins.top() + margins.bottom() + getHeaderHeight() + getFooterHeight();

        // Add the height of the highest page.
        int pageCount = 1;
        double contentHeight = 0;
        int lineCount = dataLines.size();
        for (int i = 0; i < lineCount; i++) {
            TableLineHolder line = dataLines.get(i);

            if (line.kind == 2) {
                pageCount++;
            }
        }
        for (int i = 0; i < pageCount; i++) {
            int pageNumber = i;
            double pageContentHeight = 0;

            // Find the line where the page described by pageNumber starts.
            int lineIndex = 0;
            // Page 0 starts at index 0. For later pages, this skips past pageNumber breaks,
            // leaving lineIndex just after the last one.
            while (pageNumber > 0) {
                TableLineHolder line = dataLines.get(lineIndex);
                lineIndex++;

                if (line.kind == 2) {
                    pageNumber--;
                    if (pageNumber == 0) {
                        break;
                    }
                }
            }

            // Sum the heights to the next page break or end of sheet is reached.
            while (lineIndex < lineCount) {
                TableLineHolder line = dataLines.get(lineIndex);
                lineIndex++;

                // The break ends the page and is not counted.
                if (line.kind == 2) {
                    break;
                }
                pageContentHeight += rowHeight(line);
            }

            contentHeight = Math.max(contentHeight, pageContentHeight);
        }

        preferredHeight += contentHeight;

        return preferredHeight;
    }


    /**
     * Invalidate the block.
     */
    @Override
    public void invalidate() {
    }


    /**
     * Validate the block. Column widths and heights are assigned to the fields.
     */
    @Override
    public void validate() {

        // Assign column widths to header, footer and data fields.
        if (headerFields != null) {
            // All header cells get one common height, so they line up.
            double height = getHeaderHeight();
            for (int i = 0; i < headerFields.length; i++) {
                headerFields[i].setAvailableWidth(columnWidth(i));
                headerFields[i].setAvailableHeight(height);
            }
        }

        if (dataFields != null) {

            // The data fields get the line height.
            for (int i = 0; i < dataFields.length; i++) {
                dataFields[i].setAvailableWidth(columnWidth(i));
                // Every data field gets lineHeight here. In auto mode render() replaces it per
                // row.
                dataFields[i].setAvailableHeight(lineHeight);
            }
        }
        if (footerFields != null) {
            double height = getFooterHeight();
            for (int i = 0; i < footerFields.length; i++) {
                footerFields[i].setAvailableWidth(columnWidth(i));
                footerFields[i].setAvailableHeight(height);
            }
        }
    }


    /**
     * Adjust the block fields for rendering.
     */
    private void adjustFieldsToLine(TableLineHolder line) {

        // The column data will be adjusted to fit this data line.
        if (line.kind == 0) {
            // addDataLine() ensures this array has the same length as dataFields.
            Object[] dataFieldObjects = line.fields;

            int count = dataFields.length;
            for (int j = 0; j < count; j++) {
                dataFields[j].adjustToItem(dataFieldObjects[j]);
            }
        } else {
            // Empty lines and page breaks clear every field.
            int count = dataFields.length;
            for (int j = 0; j < count; j++) {
                dataFields[j].adjustToItem(null);
            }
        }

        // Call the adjuster callback if registered.
        if (dataFieldsAdjuster != null) {
            // The adjuster runs after the values are set, so it can override them. Its cargo is
            // null for page breaks.
            dataFieldsAdjuster.adjustDataFields(dataFields, line.cargo);
        }
    }


    /**
     * Get the available height for the table body part.
     */
    private double availableBodyHeight() {
        // Example: available height 300, header 20, footer 15 and margins 10 + 10 give 245.
        return getAvailableHeight() - (getHeaderHeight() + getFooterHeight()) -
            (margins.top() + margins.bottom());
    }


    /**
     * Find the lines that should be rendered to the page described
     * by the given page. Consider breakpoints and available body height.
     *
     * @param maxHeight The maximum height of the line data.
     * @param pageNumber Dictates the page which content is looked for.
     * @return Two integers: start index and length. Null if the page is
     * not existing.
     */
    private int[] findPageLines(double maxHeight, int pageNumber) {
        // pageNumber is 0-based. The returned range includes the page-break line (height 0) that
        // ends the page.
        int selectedPage = 0;
        double heightSum = 0;
        int startToken = 0;
        int lineCount = dataLines.size();
        for (int lineIndex = 0; lineIndex < lineCount; lineIndex++) {
            TableLineHolder line = dataLines.get(lineIndex);

            // Clean up breakpoint records.
            if (line.kind == 2) {
                if (selectedPage == pageNumber) {
                    return new int[] {
                        startToken, (lineIndex + 1) - startToken
                    };
                }

                selectedPage++;
                heightSum = 0;
                startToken = lineIndex + 1;
                continue;
            }

            // Determine the current row height.
            double rowHeight = rowHeight(line);

            // Fits on the current page?
            if (heightSum + rowHeight <= maxHeight || lineIndex == startToken) {
                heightSum += rowHeight;
            } else {
                // Example: with maxHeight 25 and rows of 10, the third row makes 30, so page 0 is
                // [0, 2] and page 1 starts at index 2 with 10 already used.
                if (selectedPage == pageNumber) {
                    return new int[] {
                        startToken, lineIndex - startToken
                    };
                }

                // The overflowing line starts the next page; its height is
                // counted there.
                selectedPage++;
                startToken = lineIndex;
                heightSum = rowHeight;
            }
        }
        // The last page runs to the end of the list. An empty list gives [0, 0] for page 0.
        if (selectedPage == pageNumber) {
            return new int[] {
                startToken, lineCount - startToken
            };
        }

        // Page beyond number of pages.
        return null;
    }


    /**
     * Get the number of pages that should be displayed for this block.
     */
    @Override
    public int getPageCount() {
        // Page 0 always exists, so checking starts at index 1. The first missing index equals the
        // page count.
        int pageNumber = 1;
        double contentHeight = availableBodyHeight();

        while (findPageLines(contentHeight, pageNumber) != null) {
            pageNumber++;
        }
        return pageNumber;
    }


    /**
     * Get the page height after invalidate() and validate(). Each page may have
     * a different size.
     * @return The height required to print out the requested block.
     */
    public double getPageHeight(int pageNumber) {

        double dataHeight = 0;
        // pageNumber is passed as a 0-based index. A page that does not exist gives only margins,
        // header and footer.
        int[] layout = findPageLines(availableBodyHeight(), pageNumber);

        if (layout == null) {
            dataHeight = 0;
        } else {
            int firstLine = layout[0];
            int lineCount = layout[1];

            for (int line = firstLine; line < firstLine + lineCount; line++) {
                dataHeight += rowHeight(dataLines.get(line));
            }
        }

        return margins.top() + margins.bottom() + getHeaderHeight() +
            getFooterHeight() + dataHeight;
    }


    /**
     * Render a calibrated grid to indicate the position of the text fields.
     */
    private void drawHeaderGrid(Graphics2D g2d, double x, double y, PrintBlock[] fields) {

        // Draw a set of lines to 'calibrate' the field starting positions.
        Stroke oldStroke = g2d.getStroke();
        // Only the stroke is restored at the end; the color stays set to the grid color.
        g2d.setStroke(new BasicStroke((float)gridLineWidth));
        g2d.setColor(gridLineColor);

        Line2D.Double line = new Line2D.Double();
        double width = totalWidth();
        double height = LayoutUtils.getMaxHeight(fields);

        line.x1 = x;
        line.x2 = x + width;
        line.y1 = y;
        line.y2 = y;
        g2d.draw(line);
        line.y1 += height;
        line.y2 += height;
        g2d.draw(line);

        // Column separator vertical lines.
        double xStart = x;
        int columnCount = fields.length;

        // columnCount + 1 lines, the last at the right edge. Steps use the fields' own widths, as
        // render() does when placing the cells.
        for (int i = 0; i <= columnCount; i++) {
            line.x1 = xStart;
            line.x2 = xStart;
            line.y1 = y;
            line.y2 = y + height;
            g2d.draw(line);
            if (i < columnCount) {
                xStart += fields[i].getPreferredSize()[0];
            }
        }
        g2d.setStroke(oldStroke);
    }


    /**
     * Render a calibrated grid to indicate the position of the text fields.
     */
    private void drawRowGrid(Graphics2D g2d, double x, double y, double[] rowHeights) {

        // Draw a set of lines to 'calibrate' the field starting positions.
        Stroke oldStroke = g2d.getStroke();
        g2d.setStroke(new BasicStroke((float)gridLineWidth));
        g2d.setColor(gridLineColor);

        Line2D.Double line = new Line2D.Double();
        double width = totalWidth();
        int rows = rowHeights.length;
        int cols = getColumnCount();

        line.x1 = x;
        line.x2 = x + width;

        double yStart = y;

        // rows + 1 horizontal lines. A zero-height row draws two lines at the same y.
        for (int i = 0; i <= rows; i++) {
            line.y1 = yStart;
            line.y2 = line.y1;
            g2d.draw(line);
            if (i < rows) {
                yStart += rowHeights[i];
            }
        }

        line.y1 = y;
        line.y2 = yStart;

        double xStart = x;

        // The vertical lines span the whole body, from the first row line to the last.
        for (int j = 0; j <= cols; j++) {
            line.x1 = xStart;
            line.x2 = line.x1;
            g2d.draw(line);
            if (j < cols) {
                xStart += columnWidth(j);
            }
        }
        g2d.setStroke(oldStroke);
    }


    /**
     * Render the content.
     * @param manager The render manager.
     * @param g2d The graphics.
     * @param x The x coordinate measured from the left border of the page.
     *      The block has to know itself where its children will start (if that is relevant).
     * @param y The y coordinate measured from the top edge of the page.
     */
    @Override
    public void render(RenderManager manager, Graphics2D g2d, double x, double y) {
        // The manager's page number is passed as is; the other overload treats it as 1-based.
        render(manager, g2d, x, y, true, true, true, manager.getPageNumber());
    }


    /**
     * Render the content.
     *
     * @param manager The render manager.
     * @param g2d The graphics.
     * @param x The x coordinate measured from the left border of the page.
     *      The block has to know itself where its children will start (if that is relevant).
     * @param y The y coordinate measured from the top edge of the page.
     * @param drawHeader If true, then the header will be drawn.
     * @param drawBody If true, then the body will be drawn.
     * @param drawFooter If true, then the footer will be drawn.
     * @param pageNumber The page number.
     */
    public void render(RenderManager manager, Graphics2D g2d, double x, double y,
        boolean drawHeader, boolean drawBody, boolean drawFooter, int pageNumber) {

        // Make sure the fields are validated.
        validate();

        // Background and borders.
        if (background != null) {
            // Background and border come first, so the fields and grid draw over them.
            background.render(this, manager, g2d, x, y);
        }

        if (border != null) {
            border.render(this, manager, g2d, x, y);
        }

        AffineTransform oldTransform = g2d.getTransform();

        if (adjustTableWidth) {
            double widthAdjustment = getPreferredWidth();
            double width = getAvailableWidth();

            // Scaling is horizontal only, and margins scale too. For example, preferred width 200
            // and available 300 give 1.5. The translation moves x and y into the transform, so
            // they restart at 0.
            double scaling = width / widthAdjustment;
            AffineTransform scaledTransform = (AffineTransform)oldTransform.clone();
            scaledTransform.concatenate(new AffineTransform(scaling, 0, 0, 1, x, y));
            x = 0;
            y = 0;
            g2d.setTransform(scaledTransform);
        }

        // Header.
        if (drawHeader) {
            // Margins are applied only when the header is drawn; otherwise the body starts at y
            // itself.
            x += margins.left();
            y += margins.top();

            if (headerFields != null) {
                double xStart = x;
                for (int i = 0; i < headerFields.length; i++) {
                    headerFields[i].render(manager, g2d, xStart, y);
                    xStart += headerFields[i].getPreferredSize()[0];
                }

                if (drawGridLines) {
                    drawHeaderGrid(g2d, x, y, headerFields);
                }
                double headerHeight = getHeaderHeight();

                y += headerHeight;
            }
        }

        // Body.
        if (drawBody) {
            // Converts the 1-based page number to the 0-based index. A page that does not exist
            // draws no rows and no row grid.
            int[] bodyLines = findPageLines(availableBodyHeight(), pageNumber - 1);
            int firstLine = bodyLines == null ? 0 : bodyLines[0];
            int count = bodyLines == null ? 0 : bodyLines[1];
            double[] rowHeights = new double[count];
            // Body top, kept for the row grid.
            double lastY = y;
            for (int i = firstLine; i < firstLine + count; i++) {
                TableLineHolder line = dataLines.get(i);
                // Refills the shared prototypes with this line's values before they are drawn.
                adjustFieldsToLine(line);
                double rowHeight = rowHeight(line);

                rowHeights[i - firstLine] = rowHeight;

                // Set the row height to the fields.
                if (autoRowHeight) {
                    // Replaces the lineHeight set by validate(). The last row's height stays on
                    // the fields after rendering.
                    for (int j = 0; j < dataFields.length; j++) {
                        dataFields[j].setAvailableHeight(rowHeight);
                    }
                }

                // Zero-height rows (page breaks) are not drawn but still take a slot in the grid.
                if (rowHeight != 0) {
                    double xStart = x;
                    for (int j = 0; j < dataFields.length; j++) {
                        dataFields[j].render(manager, g2d, xStart, y);
                        xStart += columnWidth(j);
                    }
                }
                y += rowHeight;
            }

            if (drawGridLines && count > 0) {
                drawRowGrid(g2d, x, lastY, rowHeights);
            }
        }

        // Footer.
        if (drawFooter) {
            if (footerFields != null) {
                double xStart = x;
                for (int i = 0; i < footerFields.length; i++) {
                    footerFields[i].render(manager, g2d, xStart, y);
                    xStart += footerFields[i].getPreferredSize()[0];
                }
                if (drawGridLines) {
                    drawHeaderGrid(g2d, x, y, footerFields);
                }
                double footerHeight = getFooterHeight();

                y += footerHeight;
            }
        }

        // The transform is restored only when it was replaced above.
        if (adjustTableWidth) {
            g2d.setTransform(oldTransform);
        }
    }


    /**
     * Adjust the table child transforms.
     */
    @Override
    protected void adjustChildTransformations() {

    }


    /**
     * Add this block to the list.
     */
    @Override
    public void addToList(PrintBlockList list) {
        list.add(this);
    }


    /**
     * Release the data fields adjuster.
     */
    @Override
    public void close() {
        // Only the adjuster is released; the fields and lines are kept.
        dataFieldsAdjuster = null;
    }
}
