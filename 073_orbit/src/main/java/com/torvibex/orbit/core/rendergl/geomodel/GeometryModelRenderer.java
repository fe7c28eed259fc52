/*
 * Draws tiled geometry models through one OpenGL program whose GLSL source is assembled here in
 * Java, placing each tile either on the ellipsoid surface or by interpolating four view-space
 * corners. prepareRender must run first: when no program exists it builds and links one and caches
 * its uniform locations in fields, and on every call it fills the request's view, matrices, object
 * block list and near/far range. drawTiles reads those request values, binds block 0 of the
 * request's object pool once and, for every tile that gets a color texture, uploads per-tile
 * uniforms and draws that same block again. createGridPool builds a unit-square triangle grid, and
 * pixelToEllipsoidLine intersects a pixel ray with the ellipsoid. releaseShaders deletes the GL
 * objects, while clearShaderReferences only drops the references.
 */
package com.torvibex.orbit.core.rendergl.geomodel;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.Ellipsoid;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OBounds3D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Range;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.ViewRasterParallel;
import com.torvibex.orbit.core.rendergl.BufferedDataBlock;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;
import com.torvibex.orbit.core.rendergl.data.DataModelBlock;
import com.torvibex.orbit.core.rendergl.graphics.BasicShader;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbit.core.rendergl.graphics.GLMatrix;
import com.torvibex.orbit.core.rendergl.graphics.GLProgram;
import com.torvibex.orbit.core.rendergl.graphics.GLShader;
import com.torvibex.orbit.core.rendergl.graphics.GLUniformLocation;
import com.torvibex.orbit.core.rendergl.layer.ObjectBlock;
import com.torvibex.orbit.core.rendergl.layer.ObjectFormat;
import com.torvibex.orbit.core.rendergl.layer.ObjectPool;
import com.torvibex.orbit.core.rendergl.layer.RenderRequest;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.buffers.ByteBuffer;
import com.torvibex.tool.buffers.Float32Buffer;
import com.torvibex.orbit.core.geom.GridPoint3D;
import com.torvibex.tool.message.Message;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;

//===========================================================
/**
 * This class renders a geometry model as a set of tiles.
 */
final class GeometryModelRenderer
  {

   // OpenGL shaders.
   private GLShader             vertexShader   =null;
   private GLShader             fragmentShader =null;
   
   // OpenGL program.
   private GLProgram            program        =null;

   // Basic shader.
   private BasicShader          basicShader=null;

   // Texture shaders.
   private TextureShader        colorShader    =null;
   /**
    * colorShader's sampling call is placed in the fragment main and heightShader's height and
    * normal calls in the vertex main; both add their own variables and methods into both sources.
    */
   private TextureShader        heightShader   =null;

   // Uniform locations.
   private GLUniformLocation    uCalculationType             ;
   /**
    * Each location matches the GLSL uniform of the same name without the leading u, except
    * uTransparency, which maps to uniform_transparency. All are looked up only after linking in
    * prepareRender, so they stay null until the first prepareRender.
    */
   private GLUniformLocation    uGeoTransform                ;
   private GLUniformLocation    uCornerTL                    ;
   private GLUniformLocation    uCornerTR                    ;
   private GLUniformLocation    uCornerBL                    ;
   private GLUniformLocation    uCornerBR                    ;
   private GLUniformLocation    uCornerNTL                   ;
   private GLUniformLocation    uCornerNTR                   ;
   private GLUniformLocation    uCornerNBL                   ;
   private GLUniformLocation    uCornerNBR                   ;
   private GLUniformLocation    uEllipsoidA                  ;
   private GLUniformLocation    uEllipsoidB                  ;
   private GLUniformLocation    uEllipsoidE                  ;
   private GLUniformLocation    uMvMatrix                    ;
   private GLUniformLocation    uPMatrix                     ;
   private GLUniformLocation    uBackZ                       ;
   private GLUniformLocation    uHasColor                    ;
   private GLUniformLocation    uHideNoColor                 ;
   private GLUniformLocation    uHasHeight                   ;
   private GLUniformLocation    uHasHeight2                  ;
   private GLUniformLocation    uHasTransparentColor         ;
   private GLUniformLocation    uTransparentColor            ;
   private GLUniformLocation    uTransparentColorMargin      ;
   private GLUniformLocation    uTransparency                ;

   //------------------
   // Public functions.
   //------------------
   //==========================================================
   /**
   * Prepares the render request for the specified geometry model, creating the shaders and program if needed.
   * @param glg The output GL graphics.
   * @param rrequest The render request. In this method we will store values in rrequest like :
   *                 - view
   *                 - viewMatrix
   *                 - modelMatrix
   *                 - objectBlocks
   *                 - customNearFar
   *                 Please read the RenderRequest class for details.
   * @param model The geometry model to be rendered.
   * @param view The view definition.
   */
   final void prepareRender(GLGraphics glg, GeometryModelRenderRequest rrequest, AGeometryModel model, ViewDefinition view)
    {
     // Create the shaders and program if needed.
     if (program==null)
      {
       // Create the shaders.
       basicShader         = new BasicShader(glg);
       colorShader         = new TextureShader("color", 0, false, true);
       heightShader        = new TextureShader("height", 4, true, false);
       vertexShader        = glg.createShader(701);
       fragmentShader      = glg.createShader(702);

       // Create the vertex shader source code. Vertex attributes are 0=position[vec2].
       ArrayList<String> vsrc=new ArrayList<String>();
       // Lets the same source compile as older or newer GLSL: from version 130 on, the old
       // attribute and varying keywords are redefined as in and out.
       vsrc.add("#if __VERSION__ >= 130");
       vsrc.add("  #define attribute in");
       vsrc.add("  #define varying out");
       vsrc.add("#endif");
       // calculationType picks the path in main: 1 projects the vertex onto the ellipsoid, 2
       // interpolates the four view corners. drawTiles sets it per tile.
       vsrc.add("const int CTYPE_CURVED = 1;");
       vsrc.add("const int CTYPE_FLAT = 2;");
       vsrc.add("uniform int calculationType;");
       vsrc.add("uniform mat4 geoTransform;");
       vsrc.add("uniform float ellipsoidA;");
       vsrc.add("uniform float ellipsoidB;");
       vsrc.add("uniform float ellipsoidE;");
       vsrc.add("uniform mat4 mvMatrix;");
       vsrc.add("uniform mat4 pMatrix;");
       vsrc.add("uniform vec3 cornerTL;");
       vsrc.add("uniform vec3 cornerTR;");
       vsrc.add("uniform vec3 cornerBL;");
       vsrc.add("uniform vec3 cornerBR;");
       vsrc.add("uniform vec3 cornerNTL;");
       vsrc.add("uniform vec3 cornerNTR;");
       vsrc.add("uniform vec3 cornerNBL;");
       vsrc.add("uniform vec3 cornerNBR;");
       vsrc.add("uniform int hasHeight;");
       vsrc.add("attribute vec4 attribute_Position;");
       vsrc.add("varying vec2 tilePosition;");
       vsrc.add("varying vec4 viewPosition;");
       vsrc.add("varying float hValue;");
       vsrc.add("varying vec3 hNormal;");
       // All helper variables go in before any helper methods, and both before main, since GLSL
       // requires each name to be declared before it is used.
       basicShader.addVertexVariables(vsrc);
       colorShader.addVertexVariables(vsrc);
       heightShader.addVertexVariables(vsrc);
       basicShader.addVertexMethods(vsrc);
       colorShader.addVertexMethods(vsrc);
       heightShader.addVertexMethods(vsrc);
       // Standard geodetic-to-geocentric conversion: x and y arrive in degrees, v is the prime
       // vertical radius a/sqrt(1-e²sin²lat), and z uses (1-e²)v so points land on the flattened
       // ellipsoid. For example, lon 90, lat 0 and h 0 give (about 0, ellipsoidA, 0).
       vsrc.add("vec4 toGeoCentric(vec4 geographic)");
       vsrc.add("{");
       vsrc.add("  float lon = radians(geographic.x);");
       vsrc.add("  float lat = radians(geographic.y);");
       vsrc.add("  float h = geographic.z;");
       vsrc.add("  float sinLat = sin(lat);");
       vsrc.add("  float v = ellipsoidA*inversesqrt(1.0-ellipsoidE*sinLat*ellipsoidE*sinLat);");
       vsrc.add("  float x = v*cos(lat)*cos(lon)+h*cos(lat)*cos(lon);");
       vsrc.add("  float y = v*cos(lat)*sin(lon)+h*cos(lat)*sin(lon);");
       vsrc.add("  float z = (1.0-ellipsoidE*ellipsoidE)*v*sinLat+h*sinLat;");
       vsrc.add("  return vec4(x,y,z,1.0);");
       vsrc.add("}");
       // Bilinear interpolation of the four view-space corners, x across and y down. For position
       // (0.5, 0.25), pT is the midpoint of TL and TR, pB the midpoint of BL and BR, and p is
       // 0.75*pT + 0.25*pB.
       vsrc.add("vec4 toView(vec4 position)");
       vsrc.add("{");
       vsrc.add("  vec3 pT = mix(cornerTL,cornerTR,position.x);");
       vsrc.add("  vec3 pB = mix(cornerBL,cornerBR,position.x);");
       vsrc.add("  vec3 p = mix(pT,pB,position.y);");
       vsrc.add("  return vec4(p,1.0);");
       vsrc.add("}");
       // The four unit up-directions are blended the same way, but with w=0 so the result is a
       // direction that no translation affects; a blend of unit vectors has length at most 1.
       vsrc.add("vec4 toViewNormal(vec4 position)");
       vsrc.add("{");
       vsrc.add("  vec3 nT = mix(cornerNTL,cornerNTR,position.x);");
       vsrc.add("  vec3 nB = mix(cornerNBL,cornerNBR,position.x);");
       vsrc.add("  vec3 n = mix(nT,nB,position.y);");
       vsrc.add("  return vec4(n,0.0);");
       vsrc.add("}");
       vsrc.add("void main(void)");
       vsrc.add("{");
       // tilePosition keeps the raw 0..1 tile coordinate for texture lookups. hValue and hNormal
       // start at zero so curved tiles and tiles without heights still pass defined values to the
       // fragment stage.
       vsrc.add("  tilePosition = attribute_Position.xy;");
       vsrc.add("  hValue = 0.0;");
       vsrc.add("  hNormal = vec3(0.0,0.0,0.0);");
       vsrc.add("  if (calculationType==CTYPE_CURVED)");
       vsrc.add("  {");
       // The attribute is declared vec4 but fed only two floats, so OpenGL supplies z=0 and w=1,
       // and w=1 lets the translation part of geoTransform apply. z is then forced to 0, so curved
       // tiles always sit on the ellipsoid surface with no height.
       vsrc.add("    vec4 geographic = geoTransform*attribute_Position;");
       vsrc.add("    geographic.z = 0.0;");
       vsrc.add("    vec4 geocentric = toGeoCentric(geographic);");
       vsrc.add("    viewPosition = mvMatrix*geocentric;");
       vsrc.add("  }");
       vsrc.add("  if (calculationType==CTYPE_FLAT)");
       vsrc.add("  {");
       vsrc.add("    viewPosition = toView(attribute_Position);");
       // Heights apply only on the flat path: the vertex moves along the interpolated view-space
       // up direction by h, so h=50 moves it 50 view units along that direction.
       vsrc.add("    if (hasHeight==1)");
       vsrc.add("    {");
       vsrc.add("      float h = "+heightShader.callGetHeight("tilePosition")+";");
       vsrc.add("      vec4 n = toViewNormal(attribute_Position);");
       vsrc.add("      viewPosition += h*n;");
       vsrc.add("      hValue = h;");
       vsrc.add("      hNormal = "+heightShader.callGetHeightNormal("tilePosition")+";");
       vsrc.add("    }");
       vsrc.add("  }");
       // viewPosition is also handed to the fragment stage, where its z drives the backZ test.
       vsrc.add("  gl_Position = pMatrix*viewPosition;");
       basicShader.updateVertexDepth(vsrc, "viewPosition");
       vsrc.add("}");

       // Create the fragment shader source code. Texture sampler is 0=color[sampler2D].
       ArrayList<String> fsrc=new ArrayList<String>();
       basicShader.addFragmentExtensions(fsrc);
       fsrc.add("precision highp float;");
       fsrc.add("uniform float backZ;");
       fsrc.add("uniform int hasColor;");
       fsrc.add("uniform int hideNoColor;");
       fsrc.add("uniform int hasHeight2;");
       fsrc.add("uniform int hasTransparentColor;");
       fsrc.add("uniform vec3 transparentColor;");
       fsrc.add("uniform int transparentColorMargin;");
       fsrc.add("uniform float uniform_transparency;");
       fsrc.add("varying vec2 tilePosition;");
       fsrc.add("varying vec4 viewPosition;");
       fsrc.add("varying float hValue;");
       fsrc.add("varying vec3 hNormal;");
       basicShader.addFragmentVariables2(fsrc);
       colorShader.addFragmentVariables(fsrc);
       heightShader.addFragmentVariables(fsrc);
       basicShader.addFragmentMethods(fsrc);
       colorShader.addFragmentMethods(fsrc);
       heightShader.addFragmentMethods(fsrc);
       fsrc.add("void main(void)");
       fsrc.add("{");
       // backZ is the view depth of the ellipsoid's center for ellipsoid models and 0 otherwise
       // (see drawTiles). With a center depth of 10000, a fragment at depth 12000 lies behind the
       // center and is dropped. A backZ of 0 disables the test.
       fsrc.add("  if ((backZ>0.0) && (-viewPosition.z>backZ)) discard;");
       fsrc.add("  vec4 defaultColor = vec4(170.0/255.0,211.0/255.0,223.0/255.0,1.0);"); // Default color.
       fsrc.add("  vec4 color = defaultColor;");
       // Without a color texture the tile uses defaultColor. With one, only samples whose alpha is
       // exactly 0.0 count as missing; partial alpha passes through to blending.
       fsrc.add("  if (hasColor==1)");
       fsrc.add("  {");
       fsrc.add("    color = "+colorShader.callGetSample("tilePosition")+";");
       fsrc.add("    if ((color.a==0.0) && (hideNoColor==1)) discard;"); // hideNoColor is set for plane models.
       fsrc.add("    if ((color.a==0.0) && (hideNoColor==0)) color = defaultColor;"); // Fall back to the default color.
       fsrc.add("  }");
       fsrc.add("  if (hasTransparentColor==1)");
       fsrc.add("  {");
       // Colors are compared as Euclidean RGB distance scaled to 0..255. A margin of 0 discards
       // only distances below 0.5/255, an essentially exact match; a margin of 3 discards anything
       // within 3.5/255.
       fsrc.add("    if (255.0*distance(color.rgb,transparentColor.rgb)<float(transparentColorMargin)+0.5) discard;");
       fsrc.add("  }");
       // Shading can only darken: cscale is capped at 1. A luminance of 0.5 gives 1.45, which is
       // capped to 1, while -0.5 gives 0.55. hValue at or below -9000 skips shading.
       fsrc.add("  if ((hasHeight2==1) && (hValue>-9000.0))");
       fsrc.add("  {");
       fsrc.add("    vec3 lightNormal = vec3(-0.57735,0.57735,0.0);");
       fsrc.add("    float luminance = dot(hNormal,lightNormal);");
       fsrc.add("    float cscale = min(1.0+0.9*luminance,1.0);");
       fsrc.add("    color.r = clamp(cscale*color.r,0.0,1.0);");
       fsrc.add("    color.g = clamp(cscale*color.g,0.0,1.0);");
       fsrc.add("    color.b = clamp(cscale*color.b,0.0,1.0);");
       fsrc.add("  }");
       // The extra transparency scales alpha down: a transparency of 0.25 turns alpha 1.0 into
       // 0.75.
       fsrc.add("  color.a = color.a*(1.0-uniform_transparency);");
       fsrc.add("  gl_FragColor = color;");
       basicShader.updateFragmentDepth(fsrc);
       fsrc.add("}");
       // Both sources must be complete before compiling, because the program below is linked from
       // these two compiled shaders.
       glg.compileShaders(vertexShader, vsrc, fragmentShader, fsrc);

       // Create the program.
       program = glg.createProgram();
       glg.attachShader(program, vertexShader);
       glg.attachShader(program, fragmentShader);
       // An attribute binding only takes effect at the next link, so it must come before
       // linkProgram. drawTiles relies on index 0 when it enables and points the attribute.
       glg.bindAttribLocation(program, 0, "attribute_Position");
       glg.linkProgram(program);

       // Extract uniform locations.
       uCalculationType         = glg.getUniformLocation(program, "calculationType");
       uGeoTransform            = glg.getUniformLocation(program, "geoTransform");
       uCornerTL                = glg.getUniformLocation(program, "cornerTL");
       uCornerTR                = glg.getUniformLocation(program, "cornerTR");
       uCornerBL                = glg.getUniformLocation(program, "cornerBL");
       uCornerBR                = glg.getUniformLocation(program, "cornerBR");
       uCornerNTL               = glg.getUniformLocation(program, "cornerNTL");
       uCornerNTR               = glg.getUniformLocation(program, "cornerNTR");
       uCornerNBL               = glg.getUniformLocation(program, "cornerNBL");
       uCornerNBR               = glg.getUniformLocation(program, "cornerNBR");
       uEllipsoidA              = glg.getUniformLocation(program, "ellipsoidA");
       uEllipsoidB              = glg.getUniformLocation(program, "ellipsoidB");
       uEllipsoidE              = glg.getUniformLocation(program, "ellipsoidE");
       uMvMatrix                = glg.getUniformLocation(program, "mvMatrix");
       uPMatrix                 = glg.getUniformLocation(program, "pMatrix");
       uBackZ                   = glg.getUniformLocation(program, "backZ");
       uHasColor                = glg.getUniformLocation(program, "hasColor");
       uHideNoColor             = glg.getUniformLocation(program, "hideNoColor");
       uHasHeight               = glg.getUniformLocation(program, "hasHeight");
       uHasHeight2              = glg.getUniformLocation(program, "hasHeight2");
       uHasTransparentColor     = glg.getUniformLocation(program, "hasTransparentColor");
       uTransparentColor        = glg.getUniformLocation(program, "transparentColor");
       uTransparentColorMargin  = glg.getUniformLocation(program, "transparentColorMargin");
       uTransparency            = glg.getUniformLocation(program, "uniform_transparency");

       // Extract uniform locations from basic shader and texture shaders.
       basicShader.useProgram(glg, program);
       colorShader.useProgram(glg, program);
       heightShader.useProgram(glg, program);
      }

     // Update the render request.
     rrequest.view        = view;
     rrequest.viewMatrix  = ViewRenderManager.createViewMatrix(rrequest.view.getProjection());
     rrequest.modelMatrix = new GLMatrix();
     rrequest.objectBlocks= new ArrayList<>();
     // For the globe, near/far spans the ellipsoid's center depth plus or minus the semi-major
     // axis. With a center at view z 10000 and A=6000, the range is 4000..16000.
     if (model instanceof EllipsoidModel)
      {
       OPoint3D center = OPoint3D.create();
       rrequest.view.getProjection().worldToView(OPoint3D.ZERO, center);
       Ellipsoid ellipsoid = model.getCRS().getEllipsoid();
       rrequest.customNearFar=Range.create(center.getZ()-ellipsoid.getA(), center.getZ()+ellipsoid.getA());
      }
     else
      {
       rrequest.customNearFar=new Range();
       // Reads rrequest.primaryBlocks, so the caller must fill it first. Each entry is cast to
       // AGeometryTile, and any other block type throws ClassCastException.
       for(DataModelBlock mb : rrequest.primaryBlocks)
        {
        AGeometryTile tile = (AGeometryTile)mb;
        SpatialBounds dbounds = tile.getSpatialBounds();
        // Tile bounds are moved into the view CRS so that near/far is measured in the same space
        // the view projects from.
        SpatialBounds vbounds = dbounds.transformToCRS(tile.getCRS(), view.getCRS());
        // Flat bounds are placed at the default view height.
        if (vbounds.isValid() && vbounds.getMinZ()==0.0 && vbounds.getMaxZ()==0.0)
          vbounds.setMinMaxZ(view.getDefaultZ(), view.getDefaultZ());
        rrequest.customNearFar.addRange(Range.getNearFarRangeZ(OBounds3D.fromBounds(vbounds), 0, 0.0, view));
        }
       // A valid range gets 1.1 times its current maximum added, so a maximum of 200 adds 220.
       // When no tile contributed a valid range, customNearFar is set to null.
       if (rrequest.customNearFar.isValid())
        {
         rrequest.customNearFar.add(1.1*rrequest.customNearFar.getMax());
        }
       else
        {
         rrequest.customNearFar=null;
        }
      }
    }

   //==========================================================
   /**
   * Renders the specified geometry model into the specified GL graphics context.
   * @param glg The output GL graphics.
   * @param vrm The view render manager.
   * @param rrequest The render request.
   * @param model The geometry model to be rendered.
   * @param cmodel The texture model for the colors.
   * @param hmodel The texture model for the heights.
   * @param primaryBlocks The primary blocks to be rendered.
   * @param cuboids The color cuboids.
   * @param huboids The height cuboids.
   * @param transparency The extra transparency between 0 and 1.
   * @param name Name of the model. Used for logs.
   * @throws Exception
   */
   final void drawTiles(
    GLGraphics                      glg,
    ViewRenderManager               vrm,
    RenderRequest                   rrequest,
    AGeometryModel                  model,
    TextureModel                    cmodel,
    TextureModel                    hmodel,
    ArrayList<DataModelBlock>       primaryBlocks,
    ArrayList<GridPoint3D>          cuboids,
    ArrayList<GridPoint3D>          huboids,
    double                          transparency,
    String                          name)
    throws Exception
    {
     int                            opf,opl,objCount;
     ObjectPool                     objectPool;
     ObjectBlock                    objectBlock;
     BufferedDataBlock              bdb;
     GLMatrix                       projectionMatrix;
     GLMatrix                       modelViewMatrix;
     OPoint3D                       origin;
     double                         backZ;

     // Check the packing format.
     objectPool = rrequest.objectPool;
     opf        = objectPool.getPackingFormat();
     if (opf!=258) throw new RuntimeException("GeometryModelRenderer : Expected 258 object packing format, not "+opf);

     // Get the vertex size.
     opl        = ObjectFormat.getVertexSize(258);
     objectPool.getByteStride();

     // Retrieve the initial object block.
     objectBlock = objectPool.findBlock(0);
     objCount    = objectBlock.getObjectCount();

     // Use my program.
     glg.useProgram(program);

     // Build the projection matrix.
     projectionMatrix = ViewRenderManager.createProjectionMatrix(rrequest.view.getProjection(), rrequest.objectNearFar);
     modelViewMatrix  = new GLMatrix();
     modelViewMatrix.multiply(rrequest.viewMatrix);
     modelViewMatrix.multiply(rrequest.modelMatrix);
     glg.uniformMatrix4fv(uMvMatrix, false, modelViewMatrix.getFloatElements());
     glg.uniformMatrix4fv(uPMatrix, false, projectionMatrix.getFloatElements());

     // Update ellipsoid variables.
     Ellipsoid ellipsoid = model.getCRS().getEllipsoid();
     // Narrowed to float, the precision the shader's toGeoCentric works in.
     glg.uniform1f(uEllipsoidA, (float)ellipsoid.getA());
     glg.uniform1f(uEllipsoidB, (float)ellipsoid.getB());
     glg.uniform1f(uEllipsoidE, (float)ellipsoid.getE());

     // Setup the backZ variable.
     origin= OPoint3D.create();
     rrequest.view.getProjection().worldToView(OPoint3D.ZERO, origin);
     backZ = (model instanceof EllipsoidModel) ? origin.getZ() : 0.0;
     glg.uniform1f(uBackZ, (float)backZ);

     // Check if we need to fetch heights.
     boolean heightAllowed = !(rrequest.view.getProjection().getRaster() instanceof ViewRasterParallel);

     // Get the transparent color.
     boolean transparentColor     =false;
     int     transparentColorRGB  =0;
     int     transparentColorMargin=0;
     // Without a color model or image, the transparent-color test stays off and the color is 0.
     if ((cmodel!=null) && (cmodel.getTextureImage()!=null))
       {
        transparentColor      =cmodel.getTextureImage().hasTransparentColor();
        transparentColorRGB   =cmodel.getTextureImage().getTransparentColor();
        transparentColorMargin=cmodel.getTextureImage().getTransparentColorMargin();
       }
     // Splits 0xRRGGBB into 0..1 channels: 0xFF8000 gives red 1.0, green 128/255 (about 0.502) and
     // blue 0.0.
     double tcRed              =((transparentColorRGB>>16)&0xFF)/255.0;
     double tcGreen            =((transparentColorRGB>>8)&0xFF)/255.0;
     double tcBlue             =(transparentColorRGB&0xFF)/255.0;

     // Set the transparency.
     glg.uniform1f(uTransparency, (float)transparency);

     // Prepare for transparency if there is an alpha channel in the color model or if some parts of the data are transparent.
     boolean transparencyAllowed = false;
     if ((cmodel!=null) && (cmodel.getTextureImage()!=null)) transparencyAllowed = cmodel.getTextureImage().hasAlphaChannel();
     if (transparencyAllowed || (transparency>0.0))
      {
       glg.enable(601);
       glg.blendFunc(1503, 1504);
      }

     // Setup the basic shader variables.
     basicShader.setVariables(glg, vrm, rrequest);

     // Use the vertex attribute array.
     glg.enableVertexAttribArray(0);

     // Bind the positions buffer.
     bdb = vrm.bufferBlock(glg, objectBlock);
     int offset=bdb.getGLBufferOffset();
     if (offset<0)
      {
       Message.print("GeometryModelRenderer", "Failed to buffer the triangle object block");
       return;
      }
     // Two components per vertex, read with stride opl from the block's offset in the GL buffer.
     glg.vertexAttribPointer(0, 2, 405, false, opl, offset);

     // Draw each tile that has a color.
     int pcolored=0,pheight=0;
     for(DataModelBlock mb : primaryBlocks)
      {
      AGeometryTile tile = (AGeometryTile)mb;

      // On the globe, tiles below depth 6 are computed on the ellipsoid by the shader,
      // other tiles are interpolated between their view corners.
      int cuboidDepth = tile.getDepth();
      boolean render = true;
      if ((model instanceof EllipsoidModel) && (cuboidDepth<6)) render=false;
      if (render)
        {
         glg.uniform1i(uCalculationType, 2);
        }
      else
        {
         glg.uniform1i(uCalculationType, 1);
        }

      // Update the color model information.
      boolean hasColor = false;
      // hasColor is the result of cmodel.prepareForRenderingTile, which also receives colorShader
      // and the cuboids list. With no color model the tile counts as uncolored and, per the check
      // below, is not drawn.
      if (cmodel!=null) hasColor=cmodel.prepareForRenderingTile(tile, 1.0, glg, colorShader, cuboids);
      glg.uniform1i(uHasColor, hasColor ? 1 : 0);
      // hideNoColor is 1 only for PlaneModel, so empty samples there become holes instead of the
      // default color.
      glg.uniform1i(uHideNoColor, model instanceof PlaneModel ? 1 : 0);
      if (hasColor) pcolored++;

      if (hasColor)
        {
         // Update the transparent color information.
         glg.uniform1i(uHasTransparentColor, transparentColor ? 1 : 0);
         glg.uniform3f(uTransparentColor, (float)tcRed, (float)tcGreen, (float)tcBlue);
         glg.uniform1i(uTransparentColorMargin, transparentColorMargin);

         // Update the height model information.
         boolean hasHeight = false;
         // Heights need a non-parallel projection, a height model and the flat path. The same flag
         // goes to two uniforms because the vertex and fragment sources each declare their own
         // name.
         if (heightAllowed && (hmodel!=null) && render) hasHeight=hmodel.prepareForRenderingTile(tile, 0.25, glg, heightShader, huboids);
         glg.uniform1i(uHasHeight, hasHeight ? 1 : 0);
         glg.uniform1i(uHasHeight2, hasHeight ? 1 : 0);
         if (hasHeight) pheight++;

         // Set the cuboid geo-transform matrix.
         if (!render)
           {
            AffineTransform gt = tile.getGeoTransform();
            glg.uniformMatrix4fv(uGeoTransform, false, GLMatrix.fromAffineTransform(gt).getFloatElements());
           }
         else
           {
            AffineTransform gt = tile.getGeoTransform();
            OPoint3D CornerTL=OPoint3D.create();
            OPoint3D CornerTR=OPoint3D.create();
            OPoint3D CornerBL=OPoint3D.create();
            OPoint3D CornerBR=OPoint3D.create();
            OPoint3D CornerNTL=OPoint3D.create();
            OPoint3D CornerNTR=OPoint3D.create();
            OPoint3D CornerNBL=OPoint3D.create();
            OPoint3D CornerNBR=OPoint3D.create();
            ViewDefinition view =rrequest.view;
            Point2D.Double tl,tr,bl,br;
            // The tile's unit-square corners (y down, matching the grid's top at 0) are mapped
            // through the geo-transform into model CRS coordinates.
            tl  = new Point2D.Double(0.0, 0.0);
            tr  = new Point2D.Double(1.0, 0.0);
            bl  = new Point2D.Double(0.0, 1.0);
            br  = new Point2D.Double(1.0, 1.0);
            gt.transform(tl, tl);
            gt.transform(tr, tr);
            gt.transform(bl, bl);
            gt.transform(br, br);
            // Without heights, the tile sits at the view's default height. With heights it starts
            // at 0, so the shader's h is an absolute offset from there.
            double termz = view.getDefaultZ();
            if (hasHeight) termz=0.0;
            Coord3dDouble CoordTL,CoordTR,CoordBL,CoordBR,
                          CoordNTL,CoordNTR,CoordNBL,CoordNBR;
            // A new CRSTransform is built for each drawn flat tile, from the model CRS code to the
            // view CRS.
            CRSTransform crst=new CRSTransform(model.getCRS().getStringCode(), view.getCRS());
            CoordTL  =        crst.transform(new Coord3dDouble(tl.x,tl.y,termz));
            CoordTR  =        crst.transform(new Coord3dDouble(tr.x,tr.y,termz));
            CoordBL  =        crst.transform(new Coord3dDouble(bl.x,bl.y,termz));
            CoordBR  =        crst.transform(new Coord3dDouble(br.x,br.y,termz));
            // Points 100 units above each corner give the local up direction once both are in view
            // space.
            CoordNTL =        crst.transform(new Coord3dDouble(tl.x,tl.y,termz+100.0));
            CoordNTR =        crst.transform(new Coord3dDouble(tr.x,tr.y,termz+100.0));
            CoordNBL =        crst.transform(new Coord3dDouble(bl.x,bl.y,termz+100.0));
            CoordNBR =        crst.transform(new Coord3dDouble(br.x,br.y,termz+100.0));
            ViewProjection vproj=view.getProjection();
            vproj.worldCoordinateToView(CoordTL, CornerTL);
            vproj.worldCoordinateToView(CoordTR, CornerTR);
            vproj.worldCoordinateToView(CoordBL, CornerBL);
            vproj.worldCoordinateToView(CoordBR, CornerBR);
            vproj.worldCoordinateToView(CoordNTL, CornerNTL);
            vproj.worldCoordinateToView(CoordNTR, CornerNTR);
            vproj.worldCoordinateToView(CoordNBL, CornerNBL);
            vproj.worldCoordinateToView(CoordNBR, CornerNBR);
            // Each raised corner minus its base, scaled to length 1, gives the unit up vector that
            // toViewNormal blends.
            CornerNTL._subtract(CornerTL);
            CornerNTL._setLength(1.0);
            CornerNTR._subtract(CornerTR);
            CornerNTR._setLength(1.0);
            CornerNBL._subtract(CornerBL);
            CornerNBL._setLength(1.0);
            CornerNBR._subtract(CornerBR);
            CornerNBR._setLength(1.0);
            // z is negated on upload; the shader's backZ test compares against -viewPosition.z.
            glg.uniform3f(uCornerTL, (float)CornerTL.getX(), (float)CornerTL.getY(), (float)-1.0*(float)CornerTL.getZ());
            glg.uniform3f(uCornerTR, (float)CornerTR.getX(), (float)CornerTR.getY(), (float)-1.0*(float)CornerTR.getZ());
            glg.uniform3f(uCornerBL, (float)CornerBL.getX(), (float)CornerBL.getY(), (float)-1.0*(float)CornerBL.getZ());
            glg.uniform3f(uCornerBR, (float)CornerBR.getX(), (float)CornerBR.getY(), (float)-1.0*(float)CornerBR.getZ());
            glg.uniform3f(uCornerNTL, (float)CornerNTL.getX(), (float)CornerNTL.getY(), (float)-1.0*(float)CornerNTL.getZ());
            glg.uniform3f(uCornerNTR, (float)CornerNTR.getX(), (float)CornerNTR.getY(), (float)-1.0*(float)CornerNTR.getZ());
            glg.uniform3f(uCornerNBL, (float)CornerNBL.getX(), (float)CornerNBL.getY(), (float)-1.0*(float)CornerNBL.getZ());
            glg.uniform3f(uCornerNBR, (float)CornerNBR.getX(), (float)CornerNBR.getY(), (float)-1.0*(float)CornerNBR.getZ());
           }

         // Render the triangles.
         glg.drawArrays(905, 0, 3*objCount);
        }
      }

     // Disable the vertex attribute array.
     glg.disableVertexAttribArray(0);

     // Disable blending mode if needed.
     if (transparencyAllowed || (transparency>0.0)) glg.disable(601);

     // No longer use my program.
     glg.useProgram(null);

     // Everything  finished.
     Message.print("GeometryModelRenderer", "Rendered file '"+name+"' with "+primaryBlocks.size()+" geometry tiles ("+pcolored+" color,"+pheight+" height), loading "+cuboids.size()+" color,"+huboids.size()+" height");
    }

   //==========================================================
   /**
   * Invalidates the shaders.
   */
   final void clearShaderReferences()
    {
     // Only the references are dropped, with no GL calls, so the next prepareRender rebuilds
     // everything. The helper shaders stay set but are recreated in that rebuild.
     vertexShader   = null;
     fragmentShader = null;
     program        = null;
    }

   //==========================================================
   /**
   * Disposes the shaders.
   * @param glg The output GL graphics.
   */
   final void releaseShaders(GLGraphics glg)
    {
     // Nothing happens without a program. Otherwise the program stops being current, each shader
     // is detached before deletion, and the fields are nulled so the next prepareRender rebuilds.
     if (program != null)
       {
        glg.useProgram(null);
        glg.detachShader(program, vertexShader);
        glg.deleteShader(vertexShader); vertexShader=null;
        glg.detachShader(program, fragmentShader);
        glg.deleteShader(fragmentShader); fragmentShader=null;
        glg.deleteProgram(program); program=null;
       }
    }

   //----------------
   // Static methods.
   //----------------
   //==========================================================
   /**
   * Returns the unit textured rectangle as a 64x64 grid of triangle pairs.
   * @return The unit textured rectangle.
   */
   static ObjectPool createGridPool(String name, int packingFormat, int blockSize)
    {
     // 64×64 cells × 2 triangles × 3 vertices × 2 floats = 49152 floats, which is 6*8192, at 4
     // bytes each.
     ByteBuffer byteBuffer = new ByteBuffer(6*8192*4);
     Float32Buffer buffer = new Float32Buffer(byteBuffer, 0, 6*8192);
     // Cells are row-major, and (i<<6)+j is i*64+j. For i=1, j=2, cell 66 fills floats 792..803,
     // spanning x 2/64..3/64 and y 1/64..2/64.
     for(int i=0; i<64; i++)
     {
      for(int j=0; j<64; j++)
       {
        double tleft        =(j+0.0)/64.0;
        double ttop         =(i+0.0)/64.0;
        double tright       =(j+1.0)/64.0;
        double tbottom      =(i+1.0)/64.0;
        // Each cell holds two triangles: (left,top),(right,top),(right,bottom) and
        // (right,bottom),(left,bottom),(left,top).
        buffer.set(12*((i<<6)+j)+ 0, (float)tleft   );
        buffer.set(12*((i<<6)+j)+ 1, (float)ttop    );
        buffer.set(12*((i<<6)+j)+ 2, (float)tright  );
        buffer.set(12*((i<<6)+j)+ 3, (float)ttop    );
        buffer.set(12*((i<<6)+j)+ 4, (float)tright  );
        buffer.set(12*((i<<6)+j)+ 5, (float)tbottom );
        buffer.set(12*((i<<6)+j)+ 6, (float)tright  );
        buffer.set(12*((i<<6)+j)+ 7, (float)tbottom );
        buffer.set(12*((i<<6)+j)+ 8, (float)tleft   );
        buffer.set(12*((i<<6)+j)+ 9, (float)tbottom );
        buffer.set(12*((i<<6)+j)+10, (float)tleft   );
        buffer.set(12*((i<<6)+j)+11, (float)ttop    );
       }
     }
     // The pool uses format 258, as drawTiles requires, and one block with index 0, 8192 (the
     // 64×64×2 triangles written) and unit-square bounds.
     ObjectPool unit = new ObjectPool(name, OPoint3D.ZERO, 258, ObjectFormat.getObjectSize(258));
     unit.addBlock(new ObjectBlock(0, 8192, byteBuffer, OBounds3D.fromXY(0.0, 0.0, 1.0, 1.0)));
     return unit;
    }

   //==========================================================
   /**
   * Returns the vertical 3D line at the point where the line through pixel (px,py) hits the ellipsoid.
   * @param ellipsoid The ellipsoid.
   * @param vproj The view projection.
   * @param px Pixel x-coordinate. 0 is left.
   * @param py Pixel y-coordinate. 0 is up.
   * @return A 3D line, or null if the ellipsoid is not hit.
   */
   static OLine3D pixelToEllipsoidLine(Ellipsoid ellipsoid, ViewProjection vproj, int px, int py)
    {

     // Check the ellipsoid.
     if (ellipsoid==null) return null;

     // Create a 3D line in world coordinates passing through the pixel.
     OLine3D line1 = OLine3D.create();
     // The pixel becomes a world-space ray: p1 is its start and p2 lies along its direction,
     // scaled by 1e6.
     vproj.pixelToWorld(px, py, line1);
     OPoint3D p1       = line1.getPoint0();
     OPoint3D direction= line1.getDirection().scale(1.0e6);
     OPoint3D p2       = p1.add(direction);

     // Compute the intersection of the line with the ellipsoid.
     OPoint3D intersection = null;
     OPoint3D intersectionGEO = OPoint3D.create();
     // Multiplying z by A/B turns the ellipsoid x²/A²+y²/A²+z²/B²=1 into a sphere of radius A.
     // Dividing by 1e6 then shrinks that radius to scale.
     double   hratio       = ellipsoid.getA()/ellipsoid.getB();
     double   scale        = ellipsoid.getA()/1e6; // The ellipsoid is at the origin with ellipsoidA as radius, scaled down to avoid overflow issues.
     if (true)
       {
        OPoint3D temp;
        p1  = new OPoint3D(p1.getX()/1e6,p1.getY()/1e6,hratio*p1.getZ()/1e6,false);
        temp= new OPoint3D(p2.getX()/1e6,p2.getY()/1e6,hratio*p2.getZ()/1e6,false);
        direction = temp.subtract(p1).setLength(1.0);
        // With a unit direction d, |p1+t·d|² = scale² becomes t² + 2Bt + C - scale² = 0, whose
        // discriminant over 4 is D. D exactly 0, a tangent ray, counts as a miss.
        double B  = direction.dotProduct(p1);
        double C  = p1.dotProduct(p1);
        double D  = B*B - C + scale*scale;
        if (D>0)
          {
           double Dsqroot = Math.sqrt(D);
           // -B - sqrt(D) is the smaller root, the first crossing along the ray.
           double t = -B - Dsqroot;
           intersection   = p1.addScaled(direction, t);
           // Longitude and latitude in radians. Applying hratio again gives tan(lat) = (A/B)²·z/p
           // in original units, the geodetic latitude of a surface point.
           intersectionGEO.setX(Math.atan2(intersection.getY(),intersection.getX()));
           intersectionGEO.setY(Math.atan2(hratio*intersection.getZ(),Numbers.hypot(intersection.getX(),intersection.getY())));
          }
       }

     // The camera is facing the void!
     if (intersection==null) return null;

     // Compute the line.
     Coord3dDouble pBot = new Coord3dDouble(0.0, 0.0, 0.0);
     ellipsoid.toGeoCentric(new Coord3dDouble(intersectionGEO.getX(), intersectionGEO.getY(), 0.0), pBot);
     Coord3dDouble pTop = new Coord3dDouble(0.0, 0.0, 0.0);
     ellipsoid.toGeoCentric(new Coord3dDouble(intersectionGEO.getX(), intersectionGEO.getY(), 1000.0), pTop);
     return OLine3D.fromCoordinates(pBot, pTop);
    }

  }
