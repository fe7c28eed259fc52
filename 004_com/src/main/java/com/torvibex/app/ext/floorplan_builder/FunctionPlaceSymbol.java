package com.torvibex.app.ext.floorplan_builder;

import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.symbol.Symbol;
import com.torvibex.orbit.core.render.symbol.dataset.DataSetSymbol;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.transaction.CommitResult;
import com.torvibex.orbitx.uif.dataseteditor.transaction.NewObject;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.datasetlist.ModelItem;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.functions.PlacePointFunction3D;
import com.torvibex.tool.message.Message;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;

/**
 * Place a symbol into the recordable dataset of the 3D viewer.<br>
 * <p/>
 * This shows how to create a new symbol object into a dataset using a transaction.<br>
 * <p/>
 * This function uses the viewer function {@link com.torvibex.orbitx.uif.viewer.functions.PlacePointFunction3D}
 * to collect the points of the placed symbol.
 * <p/>
 * The first point gives the symbol's origin, the second one its orientation and width,
 * the third one its height.
 * <p/>
 * The function is activated through a call to {@link #startPlacing(com.torvibex.orbit.core.render.symbol.Symbol)}.
 * Then {@link #finishPlacement(com.torvibex.orbitx.uif.viewer.functions.PlacePointFunction3D)} completes the symbol's
 * placement within the recordable dataset once three points have been given.
 * <p/>
 * This class also provides a preview of the symbol's placement through the
 * {@link #drawPlacementPreview(java.awt.Graphics2D, com.torvibex.orbit.core.render.ViewDefinition, com.torvibex.orbitx.uif.viewer.functions.PlacePointFunction3D, java.awt.Point)}
 * method.
 *
 */
class FunctionPlaceSymbol {

    /**
     * The symbol to place
     */
    private Symbol symbol;
    /**
     * true to keep the size ratio of the symbol, false otherwise
     */
    private boolean keepRatio;
    /**
     * Reference to the UIFDesktop
     */
    private UIFDesktop desktop;
    /**
     * Reference to the SideBar
     */
    private FloorplanBuilderSideBar sideBar;

    /**
     * Constructor
     * @param desktop Reference to the UIFDesktop
     * @param sideBar Reference to the SideBar
     */
    FunctionPlaceSymbol(UIFDesktop desktop, FloorplanBuilderSideBar sideBar) {
        this.desktop = desktop;
        this.sideBar = sideBar;
    }

    /**
     * Start placing a symbol.
     *
     * @param symbol Symbol to place
     */
    final void startPlacing(Symbol symbol) {
        // Placement only starts from a 3D viewer in top view, with a recordable point or area
        // dataset. On any failed check it returns before the symbol is stored, so a rejected call
        // keeps the previous symbol.
        Viewer viewer3D = sideBar.getViewer3D();
        if(viewer3D==null){
            Message.printWarning("FunctionPlaceSymbol", "Not in 3D mode");
            return;
        }
        else if(!sideBar.isTopView()){
            Message.print("FunctionPlaceSymbol", "Not in top view");
            return;
        }

        ModelItem dataSet = desktop.getDataSetList().getRecordable();
        if (dataSet == null) {
            Message.printWarning("FunctionPlaceSymbol",
                    "No recordable dataset");
            return;
        }
        // 1: point model, 6: area model
        if (!(dataSet.getModel().getSpatialObjectType() == SpatialPoint.TYPE)
                && !(dataSet.getModel().getSpatialObjectType() == SpatialArea.TYPE)) {
            Message.printWarning("FunctionPlaceSymbol",
                    "No recordable point or area model");
            return;
        }

        // Stored only after every check has passed.
        this.symbol = symbol;

        Message.print("FunctionPlaceSymbol",
                "Placing symbol '" + symbol.getName() + "'");

        keepRatio = true;
        if (symbol instanceof DataSetSymbol) {
            keepRatio = ((DataSetSymbol) symbol).isKeepRatio();
        }

        // Start the point-place function
        sideBar.activateViewer(viewer3D);

        Message.print("FunctionPlaceSymbol",
                "Placing symbol");
        // From here the place-point function collects the points. finishPlacement is expected to
        // be called with it once three are given.
        PlacePointFunction3D cmd = sideBar.createPlacePointFunction(
                21, true);
        cmd.setMode(1);
        cmd.setDrawPoints(true);
        cmd.doStart();
    }

    /**
     * Draw a preview of the symbol's placement in 2D screen coordinates.<br/>
     *
     * This will draw an oriented rectangle based as the area surrounding the symbol's figure.<br/>
     * The user must now provide the orientation and the box size by providing the two last points.
     *
     * @param g Graphics to draw into.
     * @param viewerCrs  The view definition of the rendered viewer.
     * @param cmd PlacePointFunction to place the symbol
     * @param mousePosition Current mouse position.
     */
    static void drawPlacementPreview(final Graphics2D g, // Graphics to draw into.
                              final ViewDefinition viewerCrs, // The view definition of the rendered viewer.
                              final PlacePointFunction3D cmd,
                              final Point mousePosition // Current mouse position.
    ) {
        // Without a mouse position there is no moving corner, so nothing is drawn.
        if (mousePosition == null) {
            return;
        }

        g.setColor(Color.BLUE);
        g.setStroke(new BasicStroke(1));


        // With zero points nothing is drawn. With one point a line follows the mouse. From two
        // points on, the base p1-p2 is fixed and a rectangle is drawn toward the mouse.
        if (cmd.getPointCount() >= 2) {
            OPoint3D p3 = OPoint3D.create();
            // Points are held in world coordinates but drawn in screen pixels, so each is
            // projected first.
            viewerCrs.getProjection().worldToPixel(cmd.getPoint(0), p3);
            OPoint3D p4 = OPoint3D.create();
            viewerCrs.getProjection().worldToPixel(cmd.getPoint(1), p4);
            OPoint2D p1 = p3.to2D();
            OPoint2D p2 = p4.to2D();

            OPoint2D mouse = new OPoint2D(mousePosition.getX(), mousePosition.getY(), false);
            OLine2D line = new OLine2D(p1, p2, false);
            OLine2D line2 = line.getPerpendicular(p1);
            OLine2D line3 = line.getPerpendicular(p2);
            // The mouse is projected onto the perpendiculars at each end of the base, so the far
            // edge stays parallel to it. Example: base (0,0)-(10,0) and mouse (3,4) give p5 (0,4)
            // and p6 (10,4).
            OPoint2D p5 = line2.getPoint(line2.getProjection(mouse));
            OPoint2D p6 = line3.getPoint(line3.getProjection(mouse));
            g.draw(new Line2D.Double(p1.getX(), p1.getY(), p2.getX(), p2.getY()));
            g.draw(new Line2D.Double(p5.getX(), p5.getY(), p6.getX(), p6.getY()));
            g.draw(new Line2D.Double(p1.getX(), p1.getY(), p5.getX(), p5.getY()));
            g.draw(new Line2D.Double(p2.getX(), p2.getY(), p6.getX(), p6.getY()));
        } else if (cmd.getPointCount() > 0) {
            // View pixel coordinates
            OPoint3D p3 = OPoint3D.create();
            viewerCrs.getProjection().worldToPixel(cmd.getPoint(0), p3);
            OPoint2D p1 = p3.to2D();

            OPoint2D p2 = new OPoint2D(mousePosition.getX(), mousePosition.getY(), false);

            g.draw(new Line2D.Double(p1.getX(), p1.getY(), p2.getX(), p2.getY()));
        }

    }

    /**
     * Copies every area of the symbol's models into the dataset, skipping other object types, and
     * commits them in one transaction. The symbol must be a DataSetSymbol for the cast. If it
     * holds no area, an empty transaction is still committed and the selection is replaced by its
     * result.
     */
    private static void addAreaSymbol(
            DataSetEditor editor, // Dataset editor.
                                         final ModelItem dataSet, // Dynamic dataset to add the symbol to.
                                         final OPoint3D position, // Position to put the symbol at.
                                         final Symbol symbol, // Symbol to add.
                                         final double orientation, // Orientation in degrees.
                                         final double size, // Central size.
                                         final double stretchX, // [0-1] X size, relative to central size.
                                         final double stretchY // [0-1] Y size, relative to central size.
    ) throws Exception {
        final ModelDefinition model = dataSet.getModel();

        // Create symbol transform
        AffineTransform af = new AffineTransform();
        // AffineTransform applies these in reverse order to symbol coordinates: scale, then
        // rotate, then translate. Example: size 2, stretchX 1 and orientation 90 take (1,0) to
        // (2,0), then to (0,2), then to position+(0,2).
        af.translate(position.getX(), position.getY());
        // Orientation arrives in degrees, but rotate expects radians.
        af.rotate(orientation * (Math.PI / 180));
        af.scale(size * stretchX, size * stretchY);

        // Paste symbol's objects in the default model symbol way
        DataSetSymbol ssymbol = (DataSetSymbol) symbol;
        Transaction transaction = new Transaction(editor, "Place Symbol", new ObjectWrapper[0]);
        for (Model m : ssymbol.getModels()) {
            for (SpatialInformationObject soa : m.getObjects()) {
                final SpatialObject so = soa.getSpatialObject();
                // Only consider areas
                if (so instanceof SpatialArea) {
                    // Transform shape
                    SPath g = so.getPath().copy(true);
                    // The path is moved into the dataset's coordinate model before the transform,
                    // so the transform applies in that model.
                    g.changeCoordinateModel(model.getCoordinateModel());
                    g.transformAffine(af);

                    final AttributeSet attr = AttributeSet.createDefault(model.getAttributeSet(0), 0L);
                    final SpatialInformationObject si = SpatialInformationObject.create(
                            0L,
                            new SpatialArea(g),
                            attr
                    );
                    final NewObject ni = new NewObject(
                            new ObjectWrapper(dataSet.getDataSet(), dataSet.getModel(), si)
                    );
                    transaction.getNewList().add(ni);
                } // if
            } // for so
        } // for m

        CommitResult cr = transaction.commit();
        editor.getSelectedObjects().replace(cr.getNewObjects());
    }

    /**
     * Place the symbol in the active dataset.<br/>
     * The active dataset must have been set as recordable prior to that call.
     *
     * @param cmd PlacePointFunction to place the symbol
     */
    final void finishPlacement(final PlacePointFunction3D cmd) {
        // With fewer than three points nothing happens and the points are left as they are.
        if (cmd.getPointCount() < 3) {
            return;
        }

        PlacePointFunction3D command=cmd;
        FunctionPlaceSymbol function=this;
        // Geometry uses only X and Y. The first point is also kept whole so its Z reaches the
        // placed point.
        final OPoint2D p1 = command.getPoint(0).to2D();
        final OPoint2D p2 = command.getPoint(1).to2D();
        final OPoint2D p3 = command.getPoint(2).to2D();

        final OPoint3D point0 = command.getPoint(0);

        // Points are cleared before anything can fail, so the next placement starts empty even if
        // this one throws.
        command.clearPoints();

        final OLine2D line = new OLine2D(p1, p2, false);
        // Height counts only the third point's offset perpendicular to the base. Example: p1
        // (0,0), p2 (4,0) and p3 (7,3) give p5 (4,3), so h is 3.
        final OLine2D line3 = line.getPerpendicular(p2);
        final OPoint2D p5 = line3.getPoint(line3.getProjection(p3));

        // Recomputed from the symbol here, with true for symbols that are not DataSetSymbol.
        final boolean keepRatio = function.symbol instanceof DataSetSymbol ? ((DataSetSymbol) function.symbol).isKeepRatio() : true;
        final double w = p2.getDistance(p1);
        // With keepRatio the height distance is ignored, but p5 still decides which side the
        // symbol faces.
        final double h = keepRatio ? w : p2.getDistance(p5);
        // Size is the larger side, so both stretches lie within [-1, 1]. Example: w 4 and h 3 give
        // size 4, stretchX 1 and stretchY ±0.75.
        final double size = Math.max(w, h);

        // If we must keep symbol size ratio, then both X and Y sizes must be relative
        // to the same value, i.e. "size"
        final double stretchH = line.isRight(p5) ? -h : h;
        // stretchY is negative when the third point lies right of p1→p2, which mirrors the symbol
        // to that side.
        final double stretchX = w / size;
        final double stretchY = stretchH / size;
        Message.print("FunctionPlaceSymbol", "Size is " + size);
        Message.print("FunctionPlaceSymbol", "Keep size ratio? " + keepRatio);
        Message.print("FunctionPlaceSymbol", "StretchX is " + stretchX);
        Message.print("FunctionPlaceSymbol", "StretchY is " + stretchY);

        // Compute symbol orientation in degrees
        double angle = 180f / Math.PI
                * Math.atan2(p2.getY() - p1.getY(), p2.getX() - p1.getX());
        // atan2 gives the angle of p1→p2 from the X axis, in (-180, 180]. Example: p1 (0,0) and p2
        // (0,5) give 90.
        Message.print("FunctionPlaceSymbol", "Orientation is " + angle);

        // Read again at commit time, so this is whichever dataset is recordable now.
        final ModelItem dataSet = function.desktop.getDataSetList()
                .getRecordable();

        // A point model gets a single point whose attributes carry the symbol reference and its
        // transform. An area model gets the symbol's areas as real geometry.
        if (dataSet.getModel().getSpatialObjectType()==SpatialPoint.TYPE) {
            try {
                DataSetEditor editor = function.desktop.getDataSetEditor();
                final String libraryName = "FloorplanBuilder";
                final String symbolName = function.symbol.getName();
                final double orientation = angle;
                final ModelDefinition model = dataSet.getModel();
                final AttributeSetDefinition def = model.getAttributeSet(0);
                // The model's first attribute set is expected to define these six fields.
                final int posLibrary = def.indexOf("library");
                final int posName = def.indexOf("name");
                final int posOrientation = def.indexOf("orientation");
                final int posSize = def.indexOf("size");
                final int posStretchX = def.indexOf("stretchX");
                final int posStretchY = def.indexOf("stretchY");

                AttributeSet attr = AttributeSet.createDefault(def, 0L);
                attr.setObject(def, posLibrary, libraryName);
                attr.setObject(def, posName, symbolName);
                // Numbers are passed as strings through valueFromString, so each is converted to
                // its field's own type.
                attr.setObject(def, posOrientation, def.get(posOrientation).valueFromString("" + orientation));
                attr.setObject(def, posSize, def.get(posSize).valueFromString("" + size));
                attr.setObject(def, posStretchX, def.get(posStretchX).valueFromString("" + stretchX));
                attr.setObject(def, posStretchY, def.get(posStretchY).valueFromString("" + stretchY));

                // The point sits at the first clicked point, converted to the dataset's coordinate
                // model.
                final SpatialInformationObject so = SpatialInformationObject.create(
                        0L,
                        SpatialPoint.create(model.getCoordinateModel(), model.getCoordinateModel().convert(point0.getCoordinate())),
                        attr
                );

                Transaction transaction = new Transaction(editor, "Place Symbol", new ObjectWrapper[0]);

                NewObject ni = new NewObject(
                        new ObjectWrapper(dataSet.getDataSet(), dataSet.getModel(), so)
                );
                transaction.getNewList().add(ni);

                CommitResult cr = transaction.commit();
                editor.getSelectedObjects().replace(cr.getNewObjects());

            } catch (Exception e) {
                // Errors are reported and not rethrown. The dataset stays unchanged if the commit
                // fails.
                Message.printError("FunctionPlaceSymbol",
                        e, "Error while adding symbol");
            }
        }
        else if (dataSet.getModel().getSpatialObjectType()==SpatialArea.TYPE) {

            try {

                addAreaSymbol(function.desktop.getDataSetEditor(), dataSet, point0, function.symbol, angle, size,
                        stretchX, stretchY);
            } catch (Exception e) {
                Message.printError("FunctionPlaceSymbol",
                        e, "Error while adding symbol");
            }
        }
    }
}
