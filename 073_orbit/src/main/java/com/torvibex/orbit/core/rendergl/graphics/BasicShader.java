/*
 * Generates GLSL snippets for a shared depth scheme and sets its uniform at draw time. The
 * constructor decides once whether logarithmic depth is on; the add and update methods then append
 * declarations and depth code to caller-supplied source line lists, useProgram caches the
 * far-plane uniform location for a linked program, and setVariables uploads the far distance
 * through that cached location.
 */
package com.torvibex.orbit.core.rendergl.graphics;

import com.torvibex.orbit.core.rendergl.ViewRenderManager;
import com.torvibex.orbit.core.rendergl.layer.RenderRequest;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;

public final class BasicShader {
    private boolean logDepthEnabled = true;
    private GLUniformLocation farUniformLocation = null;

    /**
     * Returns true without querying the context when the setting is "true" in any letter case,
     * which is also its value when unset; only another value makes the result depend on
     * EXT_frag_depth being available.
     */
    public static boolean isLogDepthEnabled(GLGraphics graphics) {
        //get log depth information from settings and override
        if (Settings.get("gl.ext.frag.depth", "true").equalsIgnoreCase("true")) {
            return true;
        } else {
            //if extension is active use logarithmic depth
            if (graphics.getExtension("EXT_frag_depth") != null) {
                return true;
            }
        }
        return false;
    }

    public BasicShader(GLGraphics graphics) {
        logDepthEnabled = isLogDepthEnabled(graphics);
        Message.print("BasicShader", "Enable log depth? "+logDepthEnabled);
    }

    public final void addVertexVariables(ArrayList<String> list) {
        if (logDepthEnabled) {
            list.add("uniform float basic_far;");
        }
        list.add("varying float basic_viewZ;");
    }

    /**
     * GLSL requires #extension directives before other code, so these lines belong at the top of
     * the fragment source.
     */
    public final void addFragmentExtensions(ArrayList<String> list) {
        if (logDepthEnabled) {
            list.add("#extension GL_EXT_frag_depth : enable");
        }
    }

    public final void addFragmentVariables2(ArrayList<String> list) {
        if (logDepthEnabled) {
            list.add("uniform float basic_far;");
        }
        list.add("varying float basic_viewZ;");
    }

    public final void addVertexMethods(ArrayList<String> list) {

    }

    public final void addFragmentMethods(ArrayList<String> list) {

    }

    public final String getViewDepthVariable() {
        return "basic_viewZ";
    }

    /**
     * Example with basic_far 1000: basic_viewZ 0 gives log2(272)/log2(1272), about 0.78, and
     * basic_viewZ 1000 gives 1.0; scaling by w makes z after the perspective divide equal
     * 2*depth-1, here up to 1.
     */
    public final void updateVertexDepth(ArrayList<String> list, String viewPosition) {
        list.add("basic_viewZ = -"+viewPosition+".z;");
        if (logDepthEnabled) {
            list.add("float basic_zoffset = 256.0;");
            list.add("float basic_depth = log2(16.0+abs(basic_zoffset+basic_viewZ))/log2(16.0+basic_zoffset+basic_far);");
            list.add("if (basic_zoffset+basic_viewZ<0.0) basic_depth *= -1.0;");
            list.add("gl_Position.z = (2.0*basic_depth-1.0)*gl_Position.w;");
        }
    }

    public final void updateFragmentDepth(ArrayList<String> list) {
        if (logDepthEnabled) {
            list.add("if (basic_viewZ<0.0) discard;");
            list.add("gl_FragDepthEXT = log2(16.0+basic_viewZ)/log2(16.0+basic_far);");
        }
    }

    /**
     * Must follow linking and precede setVariables, which reads the location cached here.
     */
    public final void useProgram(GLGraphics graphics, GLProgram program){
        if (logDepthEnabled) {
            farUniformLocation = graphics.getUniformLocation(program, "basic_far");
        }

    }

    public final void setVariables(GLGraphics graphics, ViewRenderManager renderManager, RenderRequest renderRequest){
        if (logDepthEnabled) {
            graphics.uniform1f(farUniformLocation, (float) renderRequest.objectNearFar.getMax());
        }
    }
}
