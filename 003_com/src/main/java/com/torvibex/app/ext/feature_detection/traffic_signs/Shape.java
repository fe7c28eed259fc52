package com.torvibex.app.ext.feature_detection.traffic_signs;

import com.torvibex.app.ext.feature_detection.math_tools.PointsUtils;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;

import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * This class allows for checking if the points of a candidate are matching a given shape
 */
public class Shape {

    protected static String UNKNOWN_SHAPE = "Unknown shape";

    private String id;

    private SpatialArea area;

    private Coord2dDouble[] anchorPoints;

    private Coord2dDouble centroid;

    /**
     * Creates a Shape object
     * @param id Identifier of the shape
     * @param area Area designated to the shape
     * @param anchorPoints For irregular shapes (like a hexagon), keep the real dimensions
     */
    public Shape(String id, SpatialArea area, Coordinate[] anchorPoints){

        this.id = id;
        this.area = area;
        this.setAnchorPoints(anchorPoints);

    }

    /**
     * Gets the identifier of the shape
     * @return Identification of the shape
     */
    protected String getID(){
        return id;
    }

    /**
     * Sets the anchor points of the shape if specified.
     * Additionally, it calculates the centroid of the {@link SpatialArea} object
     * @param anchorPoints Array with the anchor points of the object
     */
    protected void setAnchorPoints(Coordinate[] anchorPoints){

        if(anchorPoints != null){

            this.anchorPoints = new Coord2dDouble[anchorPoints.length];
            for(int i=0;i<anchorPoints.length;i++)
                this.anchorPoints[i] = (Coord2dDouble) anchorPoints[i];
        }
        // The centroid is recomputed from area on every call, even when anchorPoints is null.
        centroid = area.getCentroid();
    }

    /**
     * Using the centroid of the shape, it estimates the vector to move the shape to match its centroid
     * with the one of a point cloud. Once the vector is obtained, it creates a {@link Projection} object
     * @param coords List of points
     * @param incl Step used to search the best translation, also used as cell size for the shape match
     * @return Projection object, or null if there are no points
     */
    protected Projection getProjection(List<CloudPoint> coords, double incl){

        if(coords == null || coords.isEmpty())
            return null;

        // This is the centre of the 2D bounding box of the points, not their mean.
        SpatialBounds bounds = PointsUtils.getBounds(PointsUtils.toCoordinates(coords));
        Coord2dDouble vCentroid = bounds.getCenter2D();

        // Example: a shape centroid of (0,0) and a box centre of (5,2) shift every vertex and
        // anchor by (5,2).
        OPoint2D vector = Utils.getVector(centroid, vCentroid);

        //Move the shape to the point cloud
        Coordinate[] coordsShape = area.getPath().listCoordinates();

        Coord2dDouble[] path = new Coord2dDouble[coordsShape.length];

        for(int k=0;k<path.length;k++)
            path[k] = new Coord2dDouble(coordsShape[k].getX()+vector.getX(),coordsShape[k].getY()+vector.getY());

        Coord2dDouble[] anchors = null;
        if(anchorPoints != null){
            anchors = new Coord2dDouble[anchorPoints.length];
            for(int k=0; k<anchorPoints.length; k++){
                anchors[k] = new Coord2dDouble(anchorPoints[k].getX()+vector.getX(),anchorPoints[k].getY()+vector.getY());
            }
        }

        Projection projection = new Projection(this.id, vector, SPath.fromPart(SPart.fromCoordinates(path,true)), anchors);

        // incl is both the search step and the grid cell size.
        projection.fitCoordinates(PointsUtils.toCoordinates(coords), incl, incl);

        return projection;
    }

    /**
     * Calculates the match between a path an a group of points
     * @param shape Shape
     * @param coords List of points
     * @return Value of match in [0,1]. 1 means that all the points in the list are within the boundaries of the shape.
     */
    protected static double calculateMatch(SPath shape, List<Coord3dDouble> coords){

        if(shape == null || coords == null || coords.isEmpty())
            return 0;

        //Calculate the match
        int count = 0;
        for(Coord3dDouble c : coords){

            if(shape.contains(c.getX(),c.getY()))
                count++;
        }

        // Z is ignored. For example, 30 of 40 points inside the path give 0.75.
        return 1d*count/(1d*coords.size());
    }

    /**
     * Holds a shape moved by a vector onto a group of coordinates, together with the match values
     */
    public class Projection{

        private String shapeId;
        private OPoint2D vector;
        private SPath path;
        private Coord2dDouble[] anchorPoints;

        private double matchCoordinates;
        private double matchShape;

        /**
         * Creates a Projection object
         * @param shapeId String of the identification number of the tranformed shape
         * @param vector Vector used to move the shape (vector), keeps a copy od the original shape
         * @param path Path transformed into the target using the vector.
         * @param anchorPoints List of anchor points that can be used to represent the shape using another path or geometry
         */
        public Projection(String shapeId, OPoint2D vector, SPath path, Coord2dDouble[] anchorPoints){
            this.shapeId = shapeId;
            this.vector = vector;
            this.path = path;
            this.anchorPoints = anchorPoints;
        }

        /**
         * Gets the ID of the shape
         * @return ID of the shape
         */
        protected String getShapeID(){return shapeId;}

        /**
         * Gets the vector used to move the original shape
         * @return OPoint2D object representing the vector
         */
        protected OPoint2D getVector(){return vector;}

        /**
         * Gets the SPath object referring to the transformed shape
         * @return Transformed path
         */
        protected SPath getSPath(){return path;}

        protected Coord2dDouble[] getAnchorPoints(){return anchorPoints;}

        /**
         * Searches the translation of the path that best matches the coordinates, applies it
         * and computes the match values
         * @param coords List of coordinates
         * @param scale Step of the translation search
         * @param cell Cell size for the shape match
         */
        protected void fitCoordinates(List<Coord3dDouble> coords, double scale, double cell){

            double i,j;
            i = 0;
            j = 0;

            OPoint2D bestVector = new OPoint2D(0,0,true);

            // Match of the untranslated path. If no candidate beats it, the zero vector is kept.
            double match = calculateMatch(path, coords);

            SpatialBounds bounds2trsf;
            // A full match skips the search, and the path stays where getProjection placed it.
            if(match < 1){
                //Search vectors
                bounds2trsf = PointsUtils.getBounds(coords);
                double match2 = match;

                // Grid search in steps of scale. Along X, each column steps down in Y and then up
                // in Y until the translated bounds pass the bounds of the points.
                Rectangle2D shapeBounds = getSPath().getBounds2D();

                //Search towards the lower X values
                while(shapeBounds.getMinX()>bounds2trsf.getMinX()){
                    // The offsets (i*scale, j*scale) are always applied to the current path, not
                    // accumulated from the previous candidate.
                    i--;
                    // Each column starts at j = 0 and then steps down in Y.
                    j = 0;
                    do{
                        OPoint2D V = new OPoint2D(i*scale,j*scale,true);
                        SPath trsf = this.translatedPath(V);

                        shapeBounds = trsf.getBounds2D();
                        match2 = calculateMatch(trsf, coords);
                        // Only a strictly greater match replaces the best, so among ties the first
                        // offset found wins.
                        if(match2>match){
                            match = match2;
                            bestVector = V;
                        }
                        j--;
                    }while(shapeBounds.getMinY()>bounds2trsf.getMinY());
                    j = 0;
                    while(shapeBounds.getMaxY()<bounds2trsf.getMaxY()){
                        j++;
                        OPoint2D V = new OPoint2D(i*scale,j*scale,true);
                        SPath trsf = this.translatedPath(V);

                        shapeBounds = trsf.getBounds2D();
                        match2 = calculateMatch(trsf, coords);
                        if(match2>match){
                            match = match2;
                            bestVector = V;
                        }
                    }
                }

                //Search towards the higher X values
                i = 0;
                while(shapeBounds.getMaxX()<bounds2trsf.getMaxX()){
                    i++;
                    // Each column starts at j = 0 and then steps down in Y.
                    j = 0;
                    do{
                        OPoint2D V = new OPoint2D(i*scale,j*scale,true);
                        SPath trsf = this.translatedPath(V);

                        shapeBounds = trsf.getBounds2D();
                        match2 = calculateMatch(trsf, coords);
                        if(match2>match){
                            match = match2;
                            bestVector = V;
                        }
                        j--;
                    }while(shapeBounds.getMinY()>bounds2trsf.getMinY());
                    j = 0;
                    while(shapeBounds.getMaxY()<bounds2trsf.getMaxY()){
                        j++;
                        OPoint2D V = new OPoint2D(i*scale,j*scale,true);
                        SPath trsf = this.translatedPath(V);

                        shapeBounds = trsf.getBounds2D();
                        match2 = calculateMatch(trsf, coords);
                        if(match2>match){
                            match = match2;
                            bestVector = V;
                        }
                    }
                }

            }
            // From here, vector holds only the search offset, replacing the centroid shift passed
            // to the constructor.
            this.vector = bestVector;
            translate(bestVector);
            matchCoordinates = match;
            computeShapeMatch(coords,cell);
        }

        private SPath translatedPath(OPoint2D vector){

            // A zero vector returns this same path instance, not a copy.
            if(vector.getLength() == 0)
                return this.path;

            // Move coordinates
            Coordinate[] coordsShape = this.path.listCoordinates();
            Coord2dDouble[] path = new Coord2dDouble[coordsShape.length];

            for(int k=0;k<coordsShape.length;k++)
                path[k] = new Coord2dDouble(coordsShape[k].getX()+vector.getX(),
                            coordsShape[k].getY()+vector.getY());

            //Return
            return SPath.fromPart(SPart.fromCoordinates(path,true));
        }

        private void translate(OPoint2D vector){
            // Null or zero vectors leave the path and anchors unchanged.
            if(vector == null || vector.getLength() == 0)
                return;

            // Move coordinates
            Coordinate[] coordsShape = this.path.listCoordinates();
            Coord2dDouble[] path = new Coord2dDouble[coordsShape.length];

            for(int k=0;k<coordsShape.length;k++)
                path[k] = new Coord2dDouble(coordsShape[k].getX()+vector.getX(),
                        coordsShape[k].getY()+vector.getY());

            this.path = SPath.fromPart(SPart.fromCoordinates(path,true));

            // Move anchor points
            if(anchorPoints != null){
                Coord2dDouble[] newAnchorPoints = new Coord2dDouble[anchorPoints.length];

                for(int i=0; i < newAnchorPoints.length;i++)
                    newAnchorPoints[i] = new Coord2dDouble(
                            anchorPoints[i].getX()+vector.getX(),
                            anchorPoints[i].getY()+vector.getY());

                // The anchors move by the same vector, so they stay aligned with the path.
                anchorPoints = newAnchorPoints;
            }
        }

        private void computeShapeMatch(List<Coord3dDouble> coords, double cellsize){

            // java.awt.Rectangle has integer fields, so the grid starts and ends on whole
            // coordinate values that enclose the path.
            Rectangle bounds = path.getBounds();
            double xMin = bounds.getMinX();
            double xMax = bounds.getMaxX();
            double yMin = bounds.getMinY();
            double yMax = bounds.getMaxY();

            int ncells = 0;
            int ncellMatching  =0;

            //Check points in the path
            for (double x = xMin;x<xMax;x=x+cellsize){
                for (double y = yMin;y<yMax;y=y+cellsize){

                    SpatialBounds cell = SpatialBounds.fromXY(x, y, x + cellsize, y + cellsize);


                    // A cell counts only when all four of its corners lie inside the path. Cells
                    // crossing the outline are ignored.
                    if(!path.contains(cell.getMinX(),cell.getMinY()) ||
                            !path.contains(cell.getMinX(),cell.getMaxY()) ||
                            !path.contains(cell.getMaxX(),cell.getMinY()) ||
                            !path.contains(cell.getMaxX(),cell.getMaxY())){

                        continue;
                    }
                    ncells++;

                    //Search match
                    for(Coord3dDouble c: coords){
                        // One point is enough to mark a cell as matched.
                        if(cell.contains2D(c)){
                            ncellMatching++;
                            break;
                        }
                    }
                }

            }
            double invNum = 1d*ncellMatching;
            double invDenom = 1d*ncells;
            // Fraction of interior cells holding at least one point. For example, 15 of 20 cells
            // give 0.75.
            matchShape = invNum/invDenom;

        }

        protected double getMatchCoordinates(){
            return matchCoordinates;
        }

        protected double getMatchShape(){
            return matchShape;
        }
    }
}
