/*
 * Generates GLSL source that clips rendered points against a view clip box, and supplies that
 * shader's uniform values. A caller adds the uniform declarations and helper functions to its
 * shader source lists and places the callIsVisible expression in its own shader code. After
 * linking, the caller calls useProgram to look up the uniform locations, then calls setVariables
 * to upload the box and modes for a view. The location fields are shared state, so setVariables
 * writes to whatever locations the last useProgram stored; useProgram must first run for the same
 * program.
 */
package com.torvibex.orbit.core.rendergl.layer;

import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.render.ViewClipBox;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbit.core.rendergl.graphics.GLProgram;
import com.torvibex.orbit.core.rendergl.graphics.GLUniformLocation;

import java.util.ArrayList;

/**
 * View clip shader.
 */
public final class ViewClipShader {

    // Clipping variables.
    private GLUniformLocation clipBoxOrigin;
    private GLUniformLocation clipBoxDirectionX;
    private GLUniformLocation clipBoxDirectionY;
    private GLUniformLocation clipBoxDirectionZ;
    /**
     * The shader compares the absolute projection of the point's offset from the origin against
     * each component, so each component bounds the distance on both sides of the origin along its
     * direction.
     */
    private GLUniformLocation clipBoxSize;
    /**
     * An axis is bounded only when its component is below 0.5; any larger value leaves that axis
     * unlimited.
     */
    private GLUniformLocation clipBoxInfinite;
    /**
     * Uploaded as a float, and the shader tests it with exact equality: 0 disables clipping, 11
     * recolours inside points and 13 hides them.
     */
    private GLUniformLocation clipInsideMode;
    private GLUniformLocation clipInsideColor;
    /**
     * Tested the same way: 22 recolours outside points and 23 hides them.
     */
    private GLUniformLocation clipOutsideMode;
    private GLUniformLocation clipOutsideColor;

    /**
     * Add clip variables to the shader.
     * @param var Variables.
     */
    public final void addVariables(ArrayList<String> var)
    {
        // Clipping variables.
        var.add("uniform vec3 clipBoxOrigin;");
        var.add("uniform vec3 clipBoxDirectionX;");
        var.add("uniform vec3 clipBoxDirectionY;");
        var.add("uniform vec3 clipBoxDirectionZ;");
        var.add("uniform vec3 clipBoxSize;");
        var.add("uniform vec3 clipBoxInfinite;");
        var.add("uniform float clipInsideMode;");
        var.add("uniform vec4 clipInsideColor;");
        var.add("uniform float clipOutsideMode;");
        var.add("uniform vec4 clipOutsideColor;");
    }

    /**
     * Add clip methods to the shader.
     * @param mth Methods.
     */
    public final void addMethods(ArrayList<String> mth)
    {
        // Clipping methods.
        mth.add("bool clipContains(vec3 point)");
        mth.add("{");
        // Each test below projects this offset onto one box direction.
        mth.add("  vec3 point0 = (point-clipBoxOrigin);");
        // For example, with size.x 5 and a projection of -6, abs gives 6, which exceeds 5, so the
        // point is outside.
        mth.add("  if (clipBoxInfinite.x<0.5 && abs(dot(point0,clipBoxDirectionX))>clipBoxSize.x) return false;");
        mth.add("  if (clipBoxInfinite.y<0.5 && abs(dot(point0,clipBoxDirectionY))>clipBoxSize.y) return false;");
        mth.add("  if (clipBoxInfinite.z<0.5 && abs(dot(point0,clipBoxDirectionZ))>clipBoxSize.z) return false;");
        mth.add("  return true;");
        mth.add("}");
        mth.add("void clipModulateBrightness(vec4 targetColor,inout vec4 color,float offset,float scale,float min)");
        mth.add("{");
        // Luma from the standard Rec. 601 weights.
        mth.add("  float brightness0 = (0.299*color.r+0.587*color.g+0.114*color.b);");
        mth.add("  float brightness = scale*(offset+brightness0);");
        // The brightness is scale*(offset+luma), floored at min.
        mth.add("  if (brightness<min) brightness = min;");
        mth.add("  float targetBrightness = (0.299*targetColor.r+0.587*targetColor.g+0.114*targetColor.b);");
        // Keeps the division below from blowing up for a black or near-black target colour.
        mth.add("  if (targetBrightness<0.01) targetBrightness = 0.01;");
        // Example: grey 0.5 with offset 0.25 and scale 1 gives 0.75; for pure red (luma 0.299) the
        // factor is about 2.51, so r clamps to 1 and g and b stay 0.
        mth.add("  float factor = (brightness/targetBrightness);");
        mth.add("  color.r = clamp(factor*(targetColor.r),0.0,1.0);");
        mth.add("  color.g = clamp(factor*(targetColor.g),0.0,1.0);");
        // Alpha is left unchanged; only the RGB channels take the target hue.
        mth.add("  color.b = clamp(factor*(targetColor.b),0.0,1.0);");
        mth.add("}");
        mth.add("bool clipIsVisible(in vec3 point,inout vec4 color)");
        mth.add("{");
        // Mode 0 returns before any box uniform is read, so the box values do not matter then.
        mth.add("  if (clipInsideMode==0.0) return true;");
        // The point's z is negated before the containment test.
        mth.add("  if (clipContains(vec3(point.x,point.y,-1.0*point.z)))");
        mth.add("  {");
        mth.add("    if (clipInsideMode==11.0) clipModulateBrightness(clipInsideColor,color,0.25,1.0,0.30);");
        // Only mode 13 hides inside points; every other inside mode keeps them, recoloured or not.
        mth.add("    return (clipInsideMode!=13.0);");
        mth.add("  }");
        mth.add("  else");
        mth.add("  {");
        mth.add("    if (clipOutsideMode==22.0) clipModulateBrightness(clipOutsideColor,color,0.0,1.0,0.0);");
        // Only mode 23 hides outside points.
        mth.add("    return (clipOutsideMode!=23.0);");
        mth.add("  }");
        mth.add("}");
    }

    /**
     * Get call to is visible method.
     * @param point Point.
     * @param brightness Color to modulate.
     * @return Shader call expression.
     */
    public final String callIsVisible(String point,String brightness)
    {
        // The arguments are GLSL expressions, and the colour one must be assignable because the
        // parameter is inout.
        return "clipIsVisible("+point+","+brightness+")";
    }

    /**
     * Use GL program and get locations with variables.
     * @param gl GL.
     * @param program Program.
     */
    public final void useProgram(GLGraphics gl,GLProgram program)
    {
        // Get generic variables.
        clipBoxOrigin = gl.getUniformLocation(program,"clipBoxOrigin");
        // Uniform locations belong to one linked program, so they are fetched again whenever the
        // program changes.
        clipBoxDirectionX = gl.getUniformLocation(program,"clipBoxDirectionX");
        clipBoxDirectionY = gl.getUniformLocation(program,"clipBoxDirectionY");
        clipBoxDirectionZ = gl.getUniformLocation(program,"clipBoxDirectionZ");
        clipBoxSize = gl.getUniformLocation(program,"clipBoxSize");
        clipBoxInfinite = gl.getUniformLocation(program,"clipBoxInfinite");
        clipInsideMode = gl.getUniformLocation(program,"clipInsideMode");
        clipInsideColor = gl.getUniformLocation(program,"clipInsideColor");
        clipOutsideMode = gl.getUniformLocation(program,"clipOutsideMode");
        clipOutsideColor = gl.getUniformLocation(program,"clipOutsideColor");
    }

    /**
     * Set clip variables.
     * @param gl GL.
     * @param view View.
     */
    public final void setVariables(GLGraphics gl,ViewDefinition view)
    {
        // Set clip properties.
        if (view.getViewClip() instanceof ViewClipBox)
        {
            // Set properties.
            ViewClipBox viewClipBox = (ViewClipBox)view.getViewClip();
            // A copy of the box is moved into view space with the world-to-view transform before
            // its parts are uploaded.
            SpatialBox clipBox = viewClipBox.getBox().copy().transform(view.getProjection().getWorldToViewTransform(false));
            gl.uniformPoint3D(clipBoxOrigin,clipBox.getOrigin());
            gl.uniformPoint3D(clipBoxDirectionX,clipBox.getDirectionX());
            gl.uniformPoint3D(clipBoxDirectionY,clipBox.getDirectionY());
            gl.uniformPoint3D(clipBoxDirectionZ,clipBox.getDirectionZ());
            gl.uniformPoint3D(clipBoxSize,clipBox.getSizeAsPoint());
            gl.uniformPoint3D(clipBoxInfinite,clipBox.getInfiniteAsPoint());
            // Cast to float to match the shader's float declaration and its exact comparisons.
            gl.uniform1f(clipInsideMode,(float)viewClipBox.getInsideMode());
            gl.uniformIntColor(clipInsideColor,viewClipBox.getInsideColor());
            gl.uniform1f(clipOutsideMode,(float)viewClipBox.getOutsideMode());
            gl.uniformIntColor(clipOutsideColor,viewClipBox.getOutsideColor());
        }
        else
        {
            // Unset all properties.
            gl.uniformPoint3D(clipBoxOrigin,null);
            gl.uniformPoint3D(clipBoxDirectionX,null);
            gl.uniformPoint3D(clipBoxDirectionY,null);
            gl.uniformPoint3D(clipBoxDirectionZ,null);
            gl.uniformPoint3D(clipBoxSize,null);
            gl.uniformPoint3D(clipBoxInfinite,null);
            // Mode 0 makes clipIsVisible return true straight away, so the null box values above
            // are never used.
            gl.uniform1f(clipInsideMode,0.0f);
            gl.uniformIntColor(clipInsideColor,0);
            gl.uniform1f(clipOutsideMode,0.0f);
            gl.uniformIntColor(clipOutsideColor,0);
        }
    }

}
