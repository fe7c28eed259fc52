package com.torvibex.orbit.core.rendergl.object;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory2;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.datamodel.DataContentType;
import com.torvibex.orbit.core.datamodel.DataContentTypes;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelMerger;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.index.PointObject;
import com.torvibex.orbit.core.object.spatial.index.PointSpatialIndex;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.buffer.DepthBuffer;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.rendergl.DataBlock;
import com.torvibex.orbit.core.rendergl.FrameDefinition;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbit.core.rendergl.layer.ObjectBlock;
import com.torvibex.orbit.core.rendergl.layer.ObjectFormat;
import com.torvibex.orbit.core.rendergl.layer.ObjectPool;
import com.torvibex.orbit.core.rendergl.layer.RenderRequest;
import com.torvibex.orbit.core.rendergl.layer.ViewLayer;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.orbit.core.spath.segment.LineSegmentIterator;
import com.torvibex.tool.Colors;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.promise.APromise;

import java.awt.BasicStroke;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.TreeSet;

/**
 * The layer is used to render lines or line strings.
 */
public class SpatialLineLayer extends ViewLayer {

    /**
     * Throws IllegalArgumentException when the data set has no CRS, since the display CRS below is
     * built from it.
     */
    public SpatialLineLayer(String resourceName,DataSet dataSet,long modelId,ModifierSet parameters) throws Exception {
        String crs;

        if ((crs=dataSet.getDataSetDescription().getCRS())==null) {
            throw new IllegalArgumentException("SpatialLineLayer : The CRS is null for line resource '"+resourceName+"'");
        }
        this.resourceName=resourceName;
        this.dataSet=dataSet;
        this.modelId=modelId;

        // A null parameter set becomes an empty one; a non-null set is kept by reference, not
        // copied as in setLegendParameters.
        if (parameters==null) {
            parameters=new ModifierSet();
        }
        this.parameters=parameters;

        // The display CRS is a local plane centred on the data set's 3D bounds centre, so stroke
        // widths and triangle coordinates are in that CRS's units.
        this.displayCRS= LocalGeoGraphicPlane.createMetricCRS(crs, this.dataSet.getBounds().getCenter3D());

        Message.print("SpatialLineLayer","Creating spatial line layer for resource '"+resourceName+"'");
        Message.print("SpatialLineLayer","The data CRS is '"+crs+"'");
        Message.print("SpatialLineLayer","The display CRS is '"+this.displayCRS+"'");

        // The block list must exist before the renderer is built, because the renderer is handed
        // this same list and readData fills it later.
        this.outlineBlockList=new ArrayList<ObjectBlock>();
        this.outlineRenderer=new SpatialTriangleRenderer(true,this.outlineBlockList,new ModifierSet());
        // Needs outlineRenderer, so it must come after the renderer is created.
        this.updateRenderers();


        // Created before readData, which resolves it on both the empty and the non-empty path.
        this.ready=new APromise<ViewLayer>();
        // Called from the constructor: a subclass override of readData2 runs before that
        // subclass's own field initialisers.
        this.readData();
    }

    /**
     * Update renderers from parameters.
     */
    protected void updateRenderers() {
        SpatialLineLegend legend;

        // The legend only reads here. Only the colour is refreshed; the stroke width is used
        // solely when readData tessellates, so a width change does not rebuild the triangles.
        legend=new SpatialLineLegend(this.parameters);
        // Colour and transparency are merged into a single colour value passed to the renderer.
        outlineRenderer.getModifiers().add(Modifier.wrapColor(SpatialTriangleRenderer.colorParameter, Colors.makeTransparentF(legend.getLineColor(),legend.getLineTransparency())));
    }
    
    /**
     * Compute join between two segments, using fixed scaling
     *
     * @param segment The first segment
     * @param otherSegment The second segment
     * @param halfWidth The half-width
     * @param side The side, either positive, or negative to compute positive and negative points
     * @param join A point to store the join location
     * @param line1 A work line for the first segment
     * @param line2 A work line for the second segment
     */
    private static void computeJoinPoint(LineSegment segment,LineSegment otherSegment,double halfWidth,double side,OPoint2D join,OLine2D line1,OLine2D line2) {
        // Offsets both segments sideways by side*halfWidth and returns where the offset lines
        // meet. With one segment null, it returns the end of the other offset line that touches
        // the shared vertex. Parallel lines fall back to the end of the first offset line.
        double ratio;
        double length;

        // line1 and line2 are reused work lines; each is rewritten only when its segment is
        // present, so a stale line is never read.
        if (segment!=null) {
            line1.getPoint0().setCoordinate(segment.getPoint0());
            line1.getPoint1().setCoordinate(segment.getPoint1());
            line1.getParallelTo(side*halfWidth,line1);
        }
        if (otherSegment!=null) {
            line2.getPoint0().setCoordinate(otherSegment.getPoint0());
            line2.getPoint1().setCoordinate(otherSegment.getPoint1());
            line2.getParallelTo(side*halfWidth,line2);
        }
        if (segment==null) {
            join.set(line2.getPoint0());
        } else if (otherSegment==null) {
            join.set(line1.getPoint1());
        } else if (line1.getIntersectionPointTo(line2,join)==false) {
            join.set(line1.getPoint1());
        } else {
            // line1 is reused to run from the shared vertex to the miter point.
            line1.getPoint0().setCoordinate(segment.getPoint1());
            line1.getPoint1().set(join);
            length=line1.getLength();
            ratio=length/halfWidth;
            // Miter limit: a join 4*halfWidth or more from the vertex is pulled back to that
            // distance. Example: halfWidth 0.5 and join 3.0 away give ratio 6, so the parameter is
            // 2.0/3.0 and the join lands 2.0 from the vertex.
            if (ratio >= 4.0) {
                line1.getPointTo((halfWidth*4.0)/length,join);
            }
        }
    }
    
    /**
     * Compute the offset between a joint point and the center point
     *
     * @param point The point to take into account
     * @param coordinate The coordinate of the center, where the offset should be computed
     * @param scale The scaling factor between the point and the internal coordinates
     * @return The computed coordinate
     */
    private static Coord2dDouble computeOffset(OPoint2D point,Coordinate coordinate,double scale) {
        // Offsets are in units of scale. Example: point (10,5), centre (10,4), scale 2 gives
        // (0,0.5).
        double x;
        double y;

        x=(point.getX()-coordinate.getX())/scale;
        y=(point.getY()-coordinate.getY())/scale;
        return new Coord2dDouble(x,y);
    }
    
    /**
     * Split a segment into smaller segments whose length is not greater than a maximal length.
     *
     * @param segment The segment to be split
     * @param maxLength The maximum length of a segment
     * @param list A list to store the resulting segments
     */
    private static void splitSegment(LineSegment segment,double maxLength,ArrayList<LineSegment> list) {
        // Clears the list first; a maxLength of 0 or below, or a segment already short enough,
        // yields the segment itself.
        int index;
        int count;
        double size;
        Coordinate cLast;
        Coordinate cPoint;

        list.clear();

        size=CoordinateUtils.distance3D(segment.getPoint0(),segment.getPoint1());
        if (maxLength<=0.0 || size<=maxLength) {
            list.add(segment);
        } else {
            // Example: length 10 and maxLength 3 give count 4, so the pieces are 2.5 long. An
            // exact multiple (9 and 3) also gives 4 pieces, each 2.25, still below the limit.
            count=1+(int)Math.floor(size/maxLength);
            cLast=segment.getPoint0();
            for (index=0;index<count;index++) {
                // Pieces are cut at parameters (index+1)/count along the segment, measured by 3D
                // length.
                size=index+1==count?1.0:1.0*(index+1)/count;
                cPoint=segment.getPoint(size);
                list.add(new LineSegment(segment.getCoordinateModel(),cLast,cPoint));
                cLast=cPoint;
            }
        }
    }

    /**
     * Create a set of triangles for a stroke created from a specified line string.
     *
     * @param objectIdx The index of the object the triangles belong to
     * @param part The line string to stroke
     * @param stroke A stroke to generate the outline
     * @param triangles A list to store the result
     * @param useOffset Whether the stroke is encoded as offsets from the line coordinates
     * @param maxSegmentSize The maximal length of a segment, or a value not above 0 to keep the segments
     */
    public static void getLineStrokeTriangles(int objectIdx,SPart part,BasicStroke stroke,ArrayList<ObjectTriangle> triangles,boolean useOffset, double maxSegmentSize) {
        // Emits two triangles per segment, forming a quad between the start and end joins. Joins
        // are computed in XY only, and each corner takes the Z of its segment end. A part with no
        // segments adds nothing.
        double z0;
        double z1;
        boolean closed;
        Coordinate coord0;
        Coordinate coord1;
        LineSegment segment;
        LineSegment prevSegment;
        LineSegment nextSegment;
        double lineWidth;
        double lineWidth2;

        OPoint2D startJoinPos;
        OPoint2D startJoinNeg;
        OPoint2D endJoinPos;
        OPoint2D endJoinNeg;
        
        ObjectTriangle triangle;
        Coord3dDouble p00;
        Coord3dDouble p10;
        Coord3dDouble p01;
        Coord3dDouble p11;

        OLine2D setupLine0;
        OLine2D setupLine1;

        ArrayList<LineSegment> tmpSegments;
        ArrayList<LineSegment> orgSegments;

        startJoinPos=OPoint2D.create();
        startJoinNeg=OPoint2D.create();
        endJoinPos=OPoint2D.create();
        endJoinNeg=OPoint2D.create();
        setupLine0=OLine2D.create();
        setupLine1=OLine2D.create();

        // Only a closed part with at least 3 coordinates wraps around, so the first and last
        // segments get a mitered join instead of square ends.
        closed=part.getCoordinateCount()>=3 && part.isClosed();
        orgSegments=new ArrayList<LineSegment>(part.getCoordinateCount());


        LineSegmentIterator it=new LineSegmentIterator(part.getParametricSegmentIterator(),0.0d);
        tmpSegments=new ArrayList<LineSegment>();
        while (it.hasNext()) {
            segment=it.next();
            splitSegment(segment,maxSegmentSize,tmpSegments);
            for (LineSegment tmpSegment : tmpSegments) {
                orgSegments.add(tmpSegment);
            }
        }

        lineWidth=stroke.getLineWidth();
        lineWidth2=0.5*stroke.getLineWidth();
        // The half width offsets each side of the line; the full width scales the offsets in the
        // offset mode.
        for (int i=0;i<orgSegments.size();i++) {
            segment=orgSegments.get(i);
            coord0=segment.getPoint0();
            coord1=segment.getPoint1();
            z0=coord0.getZ();
            z1=coord1.getZ();

            prevSegment=i-1>=0?orgSegments.get(i-1):closed?orgSegments.get(orgSegments.size()-1):null;
            nextSegment=i+1<orgSegments.size()?orgSegments.get(i+1):closed?orgSegments.get(0):null;

            // Positive and negative sides are computed separately; the shared work lines are
            // rewritten by each call.
            computeJoinPoint(prevSegment,segment,lineWidth2,1.0,startJoinPos,setupLine0,setupLine1);
            computeJoinPoint(prevSegment,segment,lineWidth2,-1.0,startJoinNeg,setupLine0,setupLine1);

            computeJoinPoint(segment,nextSegment,lineWidth2,1.0,endJoinPos,setupLine0,setupLine1);
            computeJoinPoint(segment,nextSegment,lineWidth2,-1.0,endJoinNeg,setupLine0,setupLine1);

            if (useOffset==false) {

                p00=new Coord3dDouble(startJoinPos.getX(),startJoinPos.getY(),z0);
                p10=new Coord3dDouble(startJoinNeg.getX(),startJoinNeg.getY(),z0);
                p01=new Coord3dDouble(endJoinPos.getX(),endJoinPos.getY(),z1);
                p11=new Coord3dDouble(endJoinNeg.getX(),endJoinNeg.getY(),z1);

                // Corners: p00 and p10 are the start joins on the positive and negative sides, p01
                // and p11 the end joins. The two triangles share the p10-p01 diagonal.
                triangle=new ObjectTriangle(objectIdx,p00,p10,p01);
                triangles.add(triangle);
                triangle=new ObjectTriangle(objectIdx,p01,p10,p11);
                triangles.add(triangle);
            } else {
                // Same corner order as above, but the vertices sit on the centre line and carry
                // their join as an offset divided by the full width. A square join at half width
                // therefore has offset length 0.5.
                triangle=new ObjectTriangle(objectIdx,coord0,coord0,coord1);
                triangle.setOffset0(computeOffset(startJoinPos,triangle.getPoint0(),lineWidth));
                triangle.setOffset1(computeOffset(startJoinNeg,triangle.getPoint1(),lineWidth));
                triangle.setOffset2(computeOffset(endJoinPos,triangle.getPoint2(),lineWidth));
                triangles.add(triangle);

                triangle=new ObjectTriangle(objectIdx,coord1,coord0,coord1);
                triangle.setOffset0(computeOffset(endJoinPos,triangle.getPoint0(),lineWidth));
                triangle.setOffset1(computeOffset(startJoinNeg,triangle.getPoint1(),lineWidth));
                triangle.setOffset2(computeOffset(endJoinNeg,triangle.getPoint2(),lineWidth));
                triangles.add(triangle);
            }
        }
    }

    
    
    /**
     * Create the representation of line(s) on screen.
     *
     * @param objects A list of objects to process
     * @param stroke A stroke to generate the outline
     * @param maxSegmentSize The maximal segment size
     * @return A list of triangles for the stroke
     */
    private static ArrayList<ObjectTriangle> createOutlineTriangles(ArrayList<SpatialInformationObject> objects,BasicStroke stroke,double maxSegmentSize) {
        // objectIdx is the position in objects, and later maps hits back into objectList. The
        // order of that list must not change after tessellation. An object with a null path adds
        // no triangles but still takes its index.
        SPath path;
        SPart[] parts;
        ArrayList<ObjectTriangle> triangles;

        triangles=new ArrayList<ObjectTriangle>(objects.size()*10);
        for (int index=0;index<objects.size();index++) {
            if ((path=objects.get(index).getSpatialObject().getPath())!=null) {
                parts=path.listParts();
                for (int i2=0,count2=parts.length;i2<count2;i2++) {
                    // Outlines are always built without offsets and without splitting segments.
                    getLineStrokeTriangles(index,parts[i2],stroke,triangles,false,0.0);
                }
            }
        }
        return triangles;
    }


    /**
     * Split a collection of triangles into several groups depending on their center position.
     *
     * @param triangles The triangles to group
     * @param maxCount The maximal number of points in the resulting groups
     * @return A list of list of triangles
     */
    protected static ArrayList<ArrayList<ObjectTriangle>> groupTriangles(ArrayList<ObjectTriangle> triangles,int maxCount) {
        // Each PointObject carries the triangle's position in the input list, so groups map
        // straight back to triangles.
        ArrayList<ArrayList<PointObject>> lists;
        ArrayList<PointObject> toProcess;
        ArrayList<ObjectTriangle> group;
        ArrayList<ArrayList<ObjectTriangle>> result;

        toProcess=new ArrayList<PointObject>(triangles.size());
        for (int i=0;i<triangles.size();i++) {
            toProcess.add(new PointObject(i,triangles.get(i).getCenterPoint3D()));
        }
        
        lists=PointSpatialIndex.create(toProcess,maxCount).getGroups();
        result=new ArrayList<ArrayList<ObjectTriangle>>();
        for (ArrayList<PointObject> list : lists) {
            group=new ArrayList<ObjectTriangle>(list.size());
            for (PointObject object : list) {
                group.add(triangles.get(object.getIndex()));
            }
            result.add(group);
        }
        return result;
    }
    
    /**
     * Objects are transformed in place before their bounds are added, so dataBounds is in the
     * display CRS.
     */
    protected SpatialLineLayer readData() throws Exception {
        int maxCount;
        double width;
        Model model;
        CRSTransform transform;
        ArrayList<ArrayList<ObjectTriangle>> groups;
        ArrayList<ObjectTriangle> triangles;
        String layerCrs=this.dataSet.getDataSetDescription().getCRS();
        OPoint3D origin;
        int flags;
        SpatialInformationObject obj;

        transform=null;
        // The transform is only built when the data CRS string differs from the display CRS.
        if (!this.displayCRS.equals(layerCrs)) {
            transform=new CRSTransform(layerCrs,this.displayCRS);
        }

        if (transform!=null) {
            Message.print("SpatialLineLayer","Transforming objects form "+layerCrs+" to "+this.displayCRS);
        }

        Message.print("SpatialLineLayer","Line model bounds: "+dataSet.getModelBounds(modelId));
        this.dataBounds=new CRSSpatialBounds(this.displayCRS,new SpatialBounds());
        model=ModelMerger.createModel(dataSet,modelId);
        this.objectList=new ArrayList<SpatialInformationObject>(model.getObjectCount());
        for (int i=0;i<model.getObjectCount();i++) {
            obj=model.getObject(i);
            if (transform!=null) {
                obj.transform(transform,false);
            }
            this.objectList.add(obj);
            this.dataBounds.getBounds().add(obj.getSpatialObjectBounds());
        }

        Message.print("SpatialLineLayer","CRS is "+this.dataBounds.getCRS());
        Message.print("SpatialLineLayer","Spatial bounds are "+this.dataBounds.getBounds());
        Message.print("SpatialLineLayer","Found "+this.objectList.size()+" objects");

        // With no valid bounds no triangles or pool are built; objectPool stays null,
        // getDataBlocks returns an empty list, and the promise still resolves.
        if (this.dataBounds.getBounds().isValid()) {
            // the data origin is the center of the bounds
            origin=this.dataBounds.getBounds().getCenterPoint3D();
            Message.print("SpatialLineLayer","Data origin is "+origin);

            // The default width is one thousandth of the mean XY extent, e.g. 2000 by 4000 gives
            // 3.0. An explicit lineWidth parameter overrides this; the legend's own default of 1.0
            // is never used here.
            width=0.5*(this.dataBounds.getBounds().getSizeX()+this.dataBounds.getBounds().getSizeY())/1000.0;
            if (this.parameters.find(SpatialLineLegend.LINE_WIDTH.getName(),null)!=null) {
                width=this.parameters.find(SpatialLineLegend.LINE_WIDTH.getName(),null).unwrapDouble();
            }

            Message.print("SpatialLineLayer","Stroke width is "+width);

            // create the triangles for the stroke of the given width
            triangles=createOutlineTriangles(this.objectList,new BasicStroke((float)width),0.0);

            Message.print("SpatialLineLayer","Created "+triangles.size()+" outline triangles");


            maxCount=1024;
            // group the triangles - we don't want more than 1024 triangles per block for the outline
            groups=groupTriangles(triangles,maxCount);

            Message.print("SpatialLineLayer","Split into "+groups.size()+" groups (max "+maxCount+")");
            Message.print("SpatialLineLayer","Average of "+(triangles.size()/groups.size())+" outline triangles per group");

            // object format flags of the outline blocks
            flags=33538;

            // Blocks and pool are built with the same origin and flags; both must match for the
            // pool to hold the blocks.
            for (int i=0;i<groups.size();i++) {
                // each group of triangles will need a rendering object
                this.outlineBlockList.add(SpatialTriangleRenderer.createObjectBlock(i, groups.get(i), origin, flags));
            }

            Message.print("SpatialLineLayer","Encoded outline triangles into object blocks");

            this.objectPool=new ObjectPool(this.dataBounds.getCRS(),origin,flags,ObjectFormat.getObjectSize(flags));
            for (ObjectBlock block : this.outlineBlockList) {
                this.objectPool.addBlock(block);
            }

            Message.print("SpatialLineLayer","Created object pool");

            // Hook for subclasses, run after the pool exists and before the area is prepared.
            this.readData2();
            CRSFactory2.prepareForArea(this.dataBounds.getCRS(),this.dataBounds.getBounds().getRectangle(),this.resourceName);
        }
        this.ready.resolve(this);
        return this;
    }

    protected void readData2() throws Exception {
    }
    
    @Override
    public void close(GLGraphics g) {
        // The renderer is nulled so a second close does not close it again.
        if (this.outlineRenderer!=null) {
            this.outlineRenderer.close(g);
            this.outlineRenderer=null;
        }
        this.objectList.clear();
        this.outlineBlockList.clear();
        this.objectPool=null;
    }

    @Override
    public String getResourceName() {
        return this.resourceName;
    }
    
    @Override
    public DataContentType getDataContentType() {
        return DataContentTypes.VECTOR_LINE;
    }
    
    @Override
    public CRSSpatialBounds getDataBounds() {
        return this.dataBounds;
    }
    
    @Override
    public ArrayList<DataBlock> getDataBlocks() {
        if (this.objectPool==null) {
            return new ArrayList<DataBlock>();
        }
        return this.objectPool.listDataBlocks();
    }
    @Override
    public void doGarbageCollect(ViewRenderManager manager) {
    }
    
    /**
     * Get a copy of the legend parameters.
     *
     * @return The modifier set
     */
    public ModifierSet getLegendParameters() {
        return this.parameters.copy();
    }

    /**
     * Set the legend parameters.
     *
     * @param parameters A modifier set containing the legend parameters
     */
    public void setLegendParameters(ModifierSet parameters) {
        this.parameters=parameters.copy();
        this.updateRenderers();
    }

    
    
    /**
     * Check whether the lines are rendered with transparency.
     *
     * @return True if the line transparency parameter is below 1.0
     */
    @Override
    public boolean hasTransparency() {
        SpatialLineLegend legend;

        legend=new SpatialLineLegend(this.parameters);
        // Only a value below 1.0 counts; the default 1.0 is treated as opaque.
        if (legend.getLineTransparency()<1.0) {
            return true;
        }
        return false;
    }

    /**
     * This method is called whenever any kind of OpenGL reset is required.
     *
     * @param g The current OpenGL context
     */
    @Override
    public void resetGL(GLGraphics g) {
        this.outlineRenderer.resetGL(g);
    }


    
    
    
    @Override
    public RenderRequest prepareToRender(FrameDefinition frame,GLGraphics g,ViewRenderManager manager,ViewDefinition view,Transform3D toProjected) {
        RenderRequest req;
        CRS crs;
        
        req=new RenderRequest();
        req.view=view;
        req.objectPool=this.objectPool;

        req.modifiers=this.parameters;
        
        req.objectBlocks=new ArrayList<ObjectBlock>();

        // zMode 2 applies only to a 2D layer whose view CRS is missing, unknown or not geocentric;
        // all other cases use zMode 0.
        if ((view.getCRS()==null?false:(crs=CRS.findCRS(view.getCRS()))==null?false:crs.isGeoCentric())==false && this.is2D()) {
            req.zMode=2;
        } else {
            req.zMode=0;
        }
        
        // With invalid bounds the renderer is not prepared and the request keeps an empty block
        // list.
        if (this.dataBounds.getBounds().isValid()) {
            this.outlineRenderer.prepareToRender(frame,g, manager, req);
        }
        return req;
    }
    
    /**
     * Render the lines.
     *
     * @param g The OpenGL instance to use
     * @param manager The view render manager instance
     * @param req The current render request
     */
    @Override
    public void render3D(GLGraphics g,ViewRenderManager manager,RenderRequest req) {
        if (this.isVisible()==false) {
            return;
        }
        if (this.dataBounds.getBounds().isValid()==false) {
            return;
        }
        
        
        // apply the 2D depth offset while rendering the outline
        g.enable(1401);
        g.polygonOffset(this.getDepthOffset2D(), this.getDepthOffset2D());

        
        this.outlineRenderer.render(g, manager, req);
       
        // The offset is reset and the state disabled again so later draws do not inherit them.
        g.polygonOffset(0.0f, 0.0f);
        g.disable(1401);
    }

    
    
    
    
    @Override
    public void fillDepthBuffer(RenderRequest request,DepthBuffer buffer) {
    }

    /**
     * Compute all normals for an object.
     *
     * @param request The current render request
     * @param startX The screen x of the pointer
     * @param startY The screen y of the pointer
     * @param normals A collection of normals to update - the normals must have the correct reference frame
     */
    @Override
    public void getObjectNormals(RenderRequest request,int startX,int startY,ArrayList<OLine3D> normals) {
    }
    
    
    
    protected ArrayList<DataSetObject> findTriangulatedObjects(RenderRequest req,Rectangle screenBounds,ArrayList<ObjectBlock> blocks) {
        TreeSet<Integer> indices;
        ArrayList<DataSetObject> result;
        ModelDefinition modelDefinition;

        try {
            // The TreeSet removes duplicates and sorts, so an object hit by many triangles is
            // reported once, in objectList order.
            indices=new TreeSet<Integer>();
            SpatialTriangleRenderer.collectRectangleHits(req,blocks,screenBounds,indices);

            modelDefinition=this.dataSet.getModelDefinition(this.modelId);
            result=new ArrayList<DataSetObject>();
            for (Integer index : indices) {
                result.add(new DataSetObject(this.dataSet,modelDefinition,this.objectList.get(index)));
            }

            return result;
        } catch (Exception e) {
            // On any error the result is null, not an empty list; callers must handle null.
            Message.printError("SpatialLineLayer",e,"Error while finding objects");
        }
        return null;
    }
    
    @Override
    public ArrayList<DataSetObject> findObjects(RenderRequest req,Rectangle screenBounds) {
        return this.findTriangulatedObjects(req, screenBounds, this.outlineRenderer.getObjectBlocks());
    }
    
    
    
    
    protected String resourceName;
    protected DataSet dataSet;
    protected long modelId;
    protected ArrayList<SpatialInformationObject> objectList;
    
    protected ArrayList<ObjectBlock> outlineBlockList;
    
    
    protected APromise<ViewLayer> ready;
    protected ObjectPool objectPool;
   
    protected String displayCRS;
    protected CRSSpatialBounds dataBounds;
    
    
    protected ModifierSet parameters;
    protected SpatialTriangleRenderer outlineRenderer;
}
