/*
 * Generates GLSL source that samples a 2x2 block of image tiles as one seamless surface and
 * decodes RGB-packed heights and surface normals from it, then supplies the matching uniforms and
 * textures at draw time. Every uniform and function name is prefixed with shaderName, so several
 * instances can share one program. A caller appends declarations with
 * addVertexVariables/addFragmentVariables and functions with addVertexMethods/addFragmentMethods,
 * then splices the call* strings into its own shader code. After that it calls useProgram to cache
 * uniform locations, and only then setVariables and bindTextures. Texture units unitBase to
 * unitBase+3 hold the TL, TR, BL and BR tiles in that order.
 */
package com.torvibex.orbit.core.rendergl.geomodel;

import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbit.core.rendergl.graphics.GLProgram;
import com.torvibex.orbit.core.rendergl.graphics.GLTexture;
import com.torvibex.orbit.core.rendergl.graphics.GLUniformLocation;
import com.torvibex.orbit.core.rendergl.graphics.Textures;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.image.cache.CachedTile;

import java.awt.geom.Point2D;
import java.util.ArrayList;

public final class TextureShader
{
  /**
   * Prefix for every emitted uniform and GLSL function name; two instances in one program need
   * different prefixes, or their function definitions collide.
   */
  private String shaderName;

  /**
   * First of four consecutive texture units. setVariables points the samplers at these units and
   * bindTextures binds tiles to the same units, so both rely on this value.
   */
  private int unitBase;

  /**
   * When false, the vertex add* calls append nothing, so the call* strings must not be used in
   * that stage; the fragment flag works the same way for the fragment stage.
   */
  private boolean vertexEnabled;

  private boolean fragmentEnabled;

  /**
   * These locations stay null until useProgram fills them for a program; setVariables and
   * bindTextures write through them.
   */
  private GLUniformLocation textureTLLocation;

  private GLUniformLocation textureTRLocation;

  private GLUniformLocation textureBLLocation;

  private GLUniformLocation textureBRLocation;

  private GLUniformLocation textureSizeTLLocation;

  private GLUniformLocation textureSizeTRLocation;

  private GLUniformLocation textureSizeBLLocation;

  private GLUniformLocation textureSizeBRLocation;

  private GLUniformLocation tileSizeLocation;

  private GLUniformLocation clipMinLocation;

  private GLUniformLocation clipMaxLocation;

  private GLUniformLocation cornerTLLocation;

  private GLUniformLocation cornerTRLocation;

  private GLUniformLocation cornerBLLocation;

  private GLUniformLocation cornerBRLocation;

  private GLUniformLocation pixelSizeLocation;

  public TextureShader(String shaderName,int unitBase,boolean vertexEnabled,boolean fragmentEnabled)
  {
    this.shaderName= shaderName;
    this.unitBase= unitBase;
    this.vertexEnabled= vertexEnabled;
    this.fragmentEnabled= fragmentEnabled;
  }

  /**
   * Declares the uniforms that the functions from declareFunctions read, so a stage needs both,
   * with the declarations emitted first.
   */
  private void declareUniforms(ArrayList<String> lines)
  {
    lines.add("uniform sampler2D "+shaderName+"_textureTL;");
    lines.add("uniform sampler2D "+shaderName+"_textureTR;");
    lines.add("uniform sampler2D "+shaderName+"_textureBL;");
    lines.add("uniform sampler2D "+shaderName+"_textureBR;");
    lines.add("uniform vec2 "+shaderName+"_textureSizeTL;");
    lines.add("uniform vec2 "+shaderName+"_textureSizeTR;");
    lines.add("uniform vec2 "+shaderName+"_textureSizeBL;");
    lines.add("uniform vec2 "+shaderName+"_textureSizeBR;");
    lines.add("uniform vec2 "+shaderName+"_tileSize;");
    lines.add("uniform vec2 "+shaderName+"_clipMin;");
    lines.add("uniform vec2 "+shaderName+"_clipMax;");
    lines.add("uniform vec2 "+shaderName+"_cornerTL;");
    lines.add("uniform vec2 "+shaderName+"_cornerTR;");
    lines.add("uniform vec2 "+shaderName+"_cornerBL;");
    lines.add("uniform vec2 "+shaderName+"_cornerBR;");
    lines.add("uniform vec2 "+shaderName+"_pixelSize;");
  }

  public final void addVertexVariables(ArrayList<String> lines)
  {
    if (vertexEnabled) {
      declareUniforms(lines);
    }
  }

  public final void addFragmentVariables(ArrayList<String> lines)
  {
    if (fragmentEnabled) {
      declareUniforms(lines);
    }
  }

  private void declareFunctions(ArrayList<String> lines)
  {
    // Maps a screen position into the 2x2 tile grid. The position is clamped to 0..1 and
    // normalised against clipMin..clipMax, and anything outside gives transparent black. It is
    // then blended bilinearly between the four corner uniforms, giving tilePos in tile units,
    // where 0..1 is the left/top tile and 1..2 the right/bottom one.
    lines.add("vec4 "+shaderName+"_getSample(in vec2 pixelPosRaw,in vec2 pixelOffset)");
    lines.add("{");
    lines.add("  vec2 pixelPos = vec2(clamp(pixelPosRaw.x,0.0,1.0),clamp(pixelPosRaw.y,0.0,1.0));");
    lines.add("  float clipX = (pixelPos.x-" + shaderName + "_clipMin.x)/(" + shaderName + "_clipMax.x-" + shaderName + "_clipMin.x);");
    lines.add("  if ((clipX<0.0) || (clipX>1.0)) return vec4(0.0,0.0,0.0,0.0);");
    lines.add("  float clipY = (pixelPos.y-" + shaderName + "_clipMin.y)/(" + shaderName + "_clipMax.y-" + shaderName + "_clipMin.y);");
    lines.add("  if ((clipY<0.0) || (clipY>1.0)) return vec4(0.0,0.0,0.0,0.0);");
    lines.add("  vec2 tilePosT = mix(" + shaderName + "_cornerTL," + shaderName + "_cornerTR,clipX);");
    lines.add("  vec2 tilePosB = mix(" + shaderName + "_cornerBL," + shaderName + "_cornerBR,clipX);");
    // Because the weight is 1-clipY, clipY 0 picks the bottom corners. Example: corners TL(0,0),
    // TR(2,0), BL(0,2), BR(2,2), clip 0..1 and pixelPos (0.5,0.25) give clipX 0.5, clipY 0.25 and
    // tilePos (1,1.5), which lands in the BR branch.
    lines.add("  vec2 tilePos = mix(tilePosT,tilePosB,1.0-clipY);");
    // Quadrants are tested in the order BR, BL, TR, TL, so a tilePos on a shared edge such as x=1
    // goes to the first match. A zero textureSize marks a missing tile and skips its branch.
    lines.add("  if ((" + shaderName + "_textureSizeBR.x>0.0) && (tilePos.x>=1.0) && (tilePos.y>=1.0) && (tilePos.x<=2.0) && (tilePos.y<=2.0))");
    lines.add("  {");
    // The fraction inside the tile is scaled to tileSize texels, the texel offset is added, and
    // the sum is divided by the texture's own size. For example, fraction 0.5, tileSize 256,
    // offset 1 and texture width 258 give (128+1)/258.
    lines.add("    float sampleX = (clamp(tilePos.x-1.0,0.0,1.0)*" + shaderName + "_tileSize.x+pixelOffset.x)/" + shaderName + "_textureSizeBR.x;");
    lines.add("    float sampleY = (clamp(tilePos.y-1.0,0.0,1.0)*" + shaderName + "_tileSize.y+pixelOffset.y)/" + shaderName + "_textureSizeBR.y;");
    lines.add("    return texture2D(" + shaderName + "_textureBR,vec2(sampleX,sampleY));");
    lines.add("  }");
    lines.add("  if ((" + shaderName + "_textureSizeBL.x>0.0) && (tilePos.x>=0.0) && (tilePos.y>=1.0) && (tilePos.x<=1.0) && (tilePos.y<=2.0))");
    lines.add("  {");
    lines.add("    float sampleX = (clamp(tilePos.x-0.0,0.0,1.0)*" + shaderName + "_tileSize.x+pixelOffset.x)/" + shaderName + "_textureSizeBL.x;");
    lines.add("    float sampleY = (clamp(tilePos.y-1.0,0.0,1.0)*" + shaderName + "_tileSize.y+pixelOffset.y)/" + shaderName + "_textureSizeBL.y;");
    lines.add("    return texture2D(" + shaderName + "_textureBL,vec2(sampleX,sampleY));");
    lines.add("  }");
    lines.add("  if ((" + shaderName + "_textureSizeTR.x>0.0) && (tilePos.x>=1.0) && (tilePos.y>=0.0) && (tilePos.x<=2.0) && (tilePos.y<=1.0))");
    lines.add("  {");
    lines.add("    float sampleX = (clamp(tilePos.x-1.0,0.0,1.0)*" + shaderName + "_tileSize.x+pixelOffset.x)/" + shaderName + "_textureSizeTR.x;");
    lines.add("    float sampleY = (clamp(tilePos.y-0.0,0.0,1.0)*" + shaderName + "_tileSize.y+pixelOffset.y)/" + shaderName + "_textureSizeTR.y;");
    lines.add("    return texture2D(" + shaderName + "_textureTR,vec2(sampleX,sampleY));");
    lines.add("  }");
    lines.add("  if ((" + shaderName + "_textureSizeTL.x>0.0) && (tilePos.x>=0.0) && (tilePos.y>=0.0) && (tilePos.x<=1.0) && (tilePos.y<=1.0))");
    lines.add("  {");
    lines.add("    float sampleX = (clamp(tilePos.x-0.0,0.0,1.0)*" + shaderName + "_tileSize.x+pixelOffset.x)/" + shaderName + "_textureSizeTL.x;");
    lines.add("    float sampleY = (clamp(tilePos.y-0.0,0.0,1.0)*" + shaderName + "_tileSize.y+pixelOffset.y)/" + shaderName + "_textureSizeTL.y;");
    // Only this branch clamps the final coordinates to 0..1 before sampling.
    lines.add("    return texture2D(" + shaderName + "_textureTL,vec2(clamp(sampleX,0.0,1.0),clamp(sampleY,0.0,1.0)));");
    lines.add("  }");
    // Reached when tilePos lies outside 0..2 or its quadrant has no tile.
    lines.add("  return vec4(0.0,0.0,0.0,0.0);");
    lines.add("}");
    lines.add("float "+shaderName+"_getHeight(in vec2 pixelPos,in vec2 pixelOffset)");
    lines.add("{");
    lines.add("  vec4 h3 = " + shaderName + "_getSample(pixelPos,pixelOffset);");
    // A transparent sample, from outside the clip or from no tile, yields height 0.
    lines.add("  if (h3.a==0.0) return 0.0;");
    // The byte values R, G, B form one integer R*65536+G*256+B, which is divided by 6000001 to
    // give ht. mix then maps ht 0..1 linearly onto -15000..15000, so all-zero bytes give -15000
    // and an integer of 3000000 gives about 0.
    lines.add("  float ht = 255.0*((65536.0*h3.r)+(256.0*h3.g)+(h3.b))/"+
      Numbers.toFloatString(6000000.0+1.0)+";");
    lines.add("  float h = mix("+Numbers.toFloatString(-15000.0)+","+
      Numbers.toFloatString(15000.0)+",ht);");
    lines.add("  return h;");
    lines.add("}");
    lines.add("vec3 "+shaderName+"_getHeightNormal(in vec2 pixelPos)");
    lines.add("{");
    // Forward differences: one texel to the right and one texel down, each stepped through
    // pixelOffset; pixelSize gives the horizontal length of each step.
    lines.add("  float h0 = "+shaderName+"_getHeight(pixelPos,vec2(0.0,0.0));");
    lines.add("  float hx = "+shaderName+"_getHeight(pixelPos,vec2(1.0,0.0));");
    lines.add("  float hy = "+shaderName+"_getHeight(pixelPos,vec2(0.0,1.0));");
    lines.add("  vec3 dx = vec3("+shaderName+"_pixelSize.x,0.0,hx-h0);");
    lines.add("  vec3 dy = vec3(0.0,"+shaderName+"_pixelSize.y,hy-h0);");
    // cross(dx,dy) equals (-(hx-h0)*pixelSize.y, -(hy-h0)*pixelSize.x, pixelSize.x*pixelSize.y).
    // Flat ground therefore gives (0,0,1), and a rise towards +x tilts the normal towards -x.
    lines.add("  vec3 n = normalize(cross(dx,dy));");
    lines.add("  return n;");
    lines.add("}");
  }

  public final void addVertexMethods(ArrayList<String> lines)
  {
    if (vertexEnabled) {
      declareFunctions(lines);
    }
  }

  public final void addFragmentMethods(ArrayList<String> lines)
  {
    if (fragmentEnabled) {
      declareFunctions(lines);
    }
  }

  /**
   * Returns GLSL call text for the caller's shader. eyePosition must be a vec2 expression, and the
   * call only compiles in a stage whose functions were added.
   */
  public final String callGetSample(String eyePosition)
  {
    return shaderName+"_getSample("+eyePosition+",vec2(0.0,0.0))";
  }

  public final String callGetHeight(String eyePosition)
  {
    return shaderName+"_getHeight("+eyePosition+",vec2(0.0,0.0))";
  }

  public final String callGetHeightNormal(String eyePosition)
  {
    return shaderName+"_getHeightNormal("+eyePosition+")";
  }

  /**
   * Caches the locations for shaderProgram. setVariables and bindTextures depend on them, so this
   * runs first, and again whenever another program is used.
   */
  public final void useProgram(GLGraphics g,GLProgram shaderProgram)
  {
    textureTLLocation= g.getUniformLocation(shaderProgram,shaderName+"_textureTL");
    textureTRLocation= g.getUniformLocation(shaderProgram,shaderName+"_textureTR");
    textureBLLocation= g.getUniformLocation(shaderProgram,shaderName+"_textureBL");
    textureBRLocation= g.getUniformLocation(shaderProgram,shaderName+"_textureBR");
    textureSizeTLLocation= g.getUniformLocation(shaderProgram,shaderName+"_textureSizeTL");
    textureSizeTRLocation= g.getUniformLocation(shaderProgram,shaderName+"_textureSizeTR");
    textureSizeBLLocation= g.getUniformLocation(shaderProgram,shaderName+"_textureSizeBL");
    textureSizeBRLocation= g.getUniformLocation(shaderProgram,shaderName+"_textureSizeBR");
    tileSizeLocation= g.getUniformLocation(shaderProgram,shaderName+"_tileSize");
    clipMinLocation= g.getUniformLocation(shaderProgram,shaderName+"_clipMin");
    clipMaxLocation= g.getUniformLocation(shaderProgram,shaderName+"_clipMax");
    cornerTLLocation= g.getUniformLocation(shaderProgram,shaderName+"_cornerTL");
    cornerTRLocation= g.getUniformLocation(shaderProgram,shaderName+"_cornerTR");
    cornerBLLocation= g.getUniformLocation(shaderProgram,shaderName+"_cornerBL");
    cornerBRLocation= g.getUniformLocation(shaderProgram,shaderName+"_cornerBR");
    pixelSizeLocation= g.getUniformLocation(shaderProgram,shaderName+"_pixelSize");
  }

  public final void setVariables(GLGraphics g,Point2D.Double clipMin,Point2D.Double clipMax,
      Point2D.Double cornerTL,Point2D.Double cornerTR,Point2D.Double cornerBL,Point2D.Double cornerBR)
  {
    // Samplers take unit numbers, matching the units that bindTextures binds TL, TR, BL and BR to.
    g.uniform1i(textureTLLocation,unitBase);
    g.uniform1i(textureTRLocation,unitBase+1);
    g.uniform1i(textureBLLocation,unitBase+2);
    g.uniform1i(textureBRLocation,unitBase+3);
    // clipMax must differ from clipMin on each axis, because the shader divides by their
    // difference.
    g.uniform2f(clipMinLocation,(float)clipMin.x,(float)clipMin.y);
    g.uniform2f(clipMaxLocation,(float)clipMax.x,(float)clipMax.y);
    g.uniform2f(cornerTLLocation,(float)cornerTL.x,(float)cornerTL.y);
    g.uniform2f(cornerTRLocation,(float)cornerTR.x,(float)cornerTR.y);
    g.uniform2f(cornerBLLocation,(float)cornerBL.x,(float)cornerBL.y);
    g.uniform2f(cornerBRLocation,(float)cornerBR.x,(float)cornerBR.y);
  }

  /**
   * Picks the tile whose texture is bound; a null tile is replaced by fall, and the loop runs at
   * most once because fall is then cleared. The cargo that caches the tile's GL textures is
   * created on first use and kept on the tile.
   */
  private GLTexture getTileTexture(GLGraphics g,CachedTile tile,CachedTile fall)
  {
    while ((tile==null) && (fall!=null))
    {
      tile= fall;
      fall= null;
    }
    if (tile==null) return null;
    if (tile.getCargo()==null) tile.setCargo(new TextureTileCargo(tile));
    TextureTileCargo cargo= (TextureTileCargo)tile.getCargo();
    return cargo.getTexture(g);
  }

  public final void bindTextures(GLGraphics g,int tileWidth,int tileHeight,
      CachedTile tileTL,CachedTile tileTR,CachedTile tileBL,CachedTile tileBR,boolean smooth,Point2D.Double pixelSize)
  {
    // Missing TR, BL or BR tiles borrow TL's texture so their units still have a texture bound.
    // Their size uniforms are still set to zero below, so the shader skips those quadrants.
    CachedTile fall= tileTL;
    GLTexture textureTL= getTileTexture(g,tileTL,fall);
    GLTexture textureTR= getTileTexture(g,tileTR,fall);
    GLTexture textureBL= getTileTexture(g,tileBL,fall);
    GLTexture textureBR= getTileTexture(g,tileBR,fall);
    g.uniform2f(tileSizeLocation,tileWidth,tileHeight);
    // The size comes from the tile key's bounds, which may differ from tileWidth and tileHeight;
    // the zero written for a null tile is what disables that quadrant in the shader.
    if (tileTL!=null) g.uniform2f(textureSizeTLLocation,tileTL.getKey().bounds.width,tileTL.getKey().bounds.height);
    else g.uniform2f(textureSizeTLLocation,0,0);
    if (tileTR!=null) g.uniform2f(textureSizeTRLocation,tileTR.getKey().bounds.width,tileTR.getKey().bounds.height);
    else g.uniform2f(textureSizeTRLocation,0,0);
    if (tileBL!=null) g.uniform2f(textureSizeBLLocation,tileBL.getKey().bounds.width,tileBL.getKey().bounds.height);
    else g.uniform2f(textureSizeBLLocation,0,0);
    if (tileBR!=null) g.uniform2f(textureSizeBRLocation,tileBR.getKey().bounds.width,tileBR.getKey().bounds.height);
    else g.uniform2f(textureSizeBRLocation,0,0);
    Textures.bindTexture(g,unitBase,textureTL,false,smooth);
    Textures.bindTexture(g,unitBase+1,textureTR,false,smooth);
    Textures.bindTexture(g,unitBase+2,textureBL,false,smooth);
    Textures.bindTexture(g,unitBase+3,textureBR,false,smooth);
    // Sets the step length that the height-normal differences use.
    g.uniform2f(pixelSizeLocation,(float)pixelSize.x,(float)pixelSize.y);
  }

}
