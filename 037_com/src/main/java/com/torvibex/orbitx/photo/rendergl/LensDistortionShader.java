/*
 * Supplies a lens distortion stage for a GLSL shader and feeds it a camera's calibration. Before
 * the shader is compiled, addVariables adds the uniform declarations and addMethods adds the GLSL
 * functions to the caller's source lists, and callApplyDistortion produces the call text to put
 * into the caller's shader code. After linking, useProgram looks up the uniform locations and
 * stores them in the fields. setVariables then uploads values to those locations, so it must run
 * after useProgram on the same program.
 */
package com.torvibex.orbitx.photo.rendergl;

import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbit.core.rendergl.graphics.GLProgram;
import com.torvibex.orbit.core.rendergl.graphics.GLUniformLocation;
import com.torvibex.orbitx.photo.distortion.LensDistortion;
import com.torvibex.orbitx.photo.photo.PhotoCamera;
import com.torvibex.orbitx.photo.photo.PlanarCamera;

import java.util.ArrayList;

/**
 * Lens distortion shader. 
 */
public final class LensDistortionShader
{
    /**
     * These hold the locations found by useProgram and are null until it runs, so setVariables
     * depends on that call having been made first.
     */
    private GLUniformLocation centerXLocation,centerYLocation;
    private GLUniformLocation factorXLocation,factorYLocation;
    private GLUniformLocation kLocation,pLocation;
    
    /**
     * Add variables.
     * @param variables List of variables.
     */
    public final void addVariables(ArrayList<String> variables)
    {
        // The uniform names here must match the strings passed to getUniformLocation in useProgram
        // exactly, or the lookups will not find them.
        variables.add("uniform float uniform_Distortion_xc;");               // Center X
        variables.add("uniform float uniform_Distortion_yc;");               // Center Y
        variables.add("uniform float uniform_Distortion_fx;");               // Factor X (0.0 means no distortion)
        variables.add("uniform float uniform_Distortion_fy;");               // Factor Y
        // The array sizes 6 and 3 match the loop bounds in setVariables, which uploads exactly
        // that many values.
        variables.add("uniform float uniform_Distortion_k[6];");             // Calibration
        variables.add("uniform float uniform_Distortion_p[3];");             // Calibration
    }

    /**
     * Add methods.
     * @param code List of code lines.
     */
    public final void addMethods(ArrayList<String> code)
    {
        // Apply the calibration.
        code.add("void applyDistortion(inout vec2 pixelPos)");
        code.add("{");
        // Moves the pixel into normalized coordinates around the distortion center. The divide by
        // the factor is only reached when fx is nonzero, because checkDistortion tests for that
        // first.
        code.add("  float x = (pixelPos.x-uniform_Distortion_xc)/uniform_Distortion_fx;");
        code.add("  float y = (pixelPos.y-uniform_Distortion_yc)/uniform_Distortion_fy;");
        code.add("  float x2 = (x*x);");
        code.add("  float y2 = (y*y);");
        code.add("  float xy = (x*y);");
        code.add("  float r2 = (x2+y2);");
        code.add("  float r4 = (r2*r2);");
        code.add("  float r6 = (r2*r4);");
        // Rational radial term: k[0..2] weight r2, r4 and r6 in the numerator and k[3..5] weight
        // them in the denominator. For example, x=0.5, y=0 and k[0]=0.1 with the others 0 gives
        // r2=0.25, k=1.025 and nx=0.5125.
        code.add("  float k = (1.0+uniform_Distortion_k[0]*r2+uniform_Distortion_k[1]*r4+uniform_Distortion_k[2]*r6)/(1.0+uniform_Distortion_k[3]*r2+uniform_Distortion_k[4]*r4+uniform_Distortion_k[5]*r6);");
        code.add("  float p = (1.0+uniform_Distortion_p[2]*r2);");
        // Tangential terms from p[0] and p[1], scaled by (1+p[2]*r2). With p all zero these add
        // nothing and only the radial scaling remains.
        code.add("  float nx = (k*x)+(uniform_Distortion_p[1]*(r2+2.0*x2)+2.0*uniform_Distortion_p[0]*xy)*p;");
        code.add("  float ny = (k*y)+(uniform_Distortion_p[0]*(r2+2.0*y2)+2.0*uniform_Distortion_p[1]*xy)*p;");
        // Converts the distorted normalized coordinates back to pixels with the same factor and
        // center.
        code.add("  pixelPos.x = (nx*uniform_Distortion_fx)+uniform_Distortion_xc;");
        code.add("  pixelPos.y = (ny*uniform_Distortion_fy)+uniform_Distortion_yc;");
        code.add("}");
        
        code.add("void checkDistortion(inout vec2 pixelPos,in float imageWidth,in float imageHeight)");
        code.add("{");
        // A zero X factor means no distortion, which setVariables uploads when the camera has
        // none. In that case pixelPos is left unchanged.
        code.add("  if (uniform_Distortion_fx!=0.0)");
        code.add("  {");

        // Leave positions well outside the image undistorted.
        code.add("    if (pixelPos.x<-16.0) return;"); 
        // Positions more than 16 pixels outside the image on any side return early, so only points
        // on or near the image are distorted.
        code.add("    if (pixelPos.y<-16.0) return;"); 
        code.add("    if (pixelPos.x>=imageWidth+16.0) return;");
        code.add("    if (pixelPos.y>=imageHeight+16.0) return;");

        code.add("    applyDistortion(pixelPos);");
        code.add("  }");
        code.add("}");
    }
    
    /**
     * Get the text for applying the distortion.
     * @param pixelPos Pixel position.
     * @param widthInPixels Image width in pixels.
     * @param heightInPixels Image height in pixels.
     * @return Code.
     */
    public final String callApplyDistortion(String pixelPos,String widthInPixels,String heightInPixels)
    {
        // The result has no trailing semicolon. Because the GLSL parameter is inout, the pixelPos
        // text must name an assignable vec2 variable.
        return "checkDistortion("+pixelPos+","+widthInPixels+","+heightInPixels+")";
    }
    
    /**
     * Program.
     * @param g GL.
     * @param program Program.
     */
    public final void useProgram(GLGraphics g,GLProgram program)
    {
        // Uniform locations
        centerXLocation = g.getUniformLocation(program,"uniform_Distortion_xc");
        // Must be called with the program that was compiled from the added source. Each location
        // is looked up by the same name that addVariables declares.
        centerYLocation = g.getUniformLocation(program,"uniform_Distortion_yc");
        factorXLocation = g.getUniformLocation(program,"uniform_Distortion_fx");
        factorYLocation = g.getUniformLocation(program,"uniform_Distortion_fy");
        // The array uniforms are looked up by their base name, and uniform1fv then fills all of
        // their elements from index 0.
        kLocation = g.getUniformLocation(program,"uniform_Distortion_k");
        pLocation = g.getUniformLocation(program,"uniform_Distortion_p");
    }
    
    /**
     * Set variables.
     * @param g GL.
     * @param photo Photo.
     */
    public final void setVariables(GLGraphics g,PhotoCamera photo)
    {
        // The photo must be a PlanarCamera. Any other PhotoCamera fails this cast with a
        // ClassCastException.
        PlanarCamera camera = (PlanarCamera) photo;
        LensDistortion d = camera.getLensDistortion();
        if( d!=null )
        {
            g.uniform1f(centerXLocation,(float)d.getCenterX());
            g.uniform1f(centerYLocation,(float)d.getCenterY());
            g.uniform1f(factorXLocation,(float)d.getFactorX());
            g.uniform1f(factorYLocation,(float)d.getFactorY());

            // The coefficients are converted from double to float because the shader uniforms are
            // declared as float.
            float[] fKi = new float[6];
            for( int i=0; i<6; i++ )
                fKi[i] = (float)d.getKi(i);
            g.uniform1fv(kLocation,fKi);

            float[] fPi = new float[3];
            for( int i=0; i<3; i++ )
                fPi[i] = (float)d.getPi(i);
            g.uniform1fv(pLocation,fPi);
        }
        else
        {
            // No distortion.
            g.uniform1f(centerXLocation,(float)0.0);
            g.uniform1f(centerYLocation,(float)0.0);
            g.uniform1f(factorXLocation,(float)0.0);
            // A zero fx is what checkDistortion tests, so this branch turns the shader stage off.
            // The remaining zeros only keep the uniforms defined.
            g.uniform1f(factorYLocation,(float)0.0);

            float[] fKi = new float[6];
            for( int i=0; i<6; i++ )
                fKi[i] = (float)0.0;
            g.uniform1fv(kLocation,fKi);

            float[] fPi = new float[3];
            for( int i=0; i<3; i++ )
                fPi[i] = (float)0.0;
            g.uniform1fv(pLocation,fPi);
        }
    }
}
