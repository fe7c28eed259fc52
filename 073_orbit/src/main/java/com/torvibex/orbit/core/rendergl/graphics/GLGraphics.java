package com.torvibex.orbit.core.rendergl.graphics;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.tool.buffers.ByteBuffer;
import com.torvibex.tool.buffers.ByteBufferView;

import java.awt.Color;
import java.util.ArrayList;

/**
 * Backend-neutral interface of WebGL-style calls. The int constants below are this class's own
 * codes, not GL enum values, so implementations must translate them and callers must pass these
 * constants, never raw GL values. Each category has its own hundreds block (buffer targets 101,
 * usages 201, formats 301, data types 401 and so on). Within a block the order is not kept:
 * UNSIGNED_SHORT is 407 while UNSIGNED_SHORT_5_6_5 is 402, and STENCIL_ATTACHMENT is 1704 with
 * 1703 skipped. Never derive a code from its position or from a neighbour. The clear bits 1, 2 and
 * 4 are the only power-of-two codes, so they alone can be combined, e.g. COLOR_BUFFER_BIT |
 * DEPTH_BUFFER_BIT = 3. Every other code is 101 or more, so none of them overlaps these bits.
 * Handles such as buffers, shaders, programs, textures, framebuffers, renderbuffers and uniform
 * locations come from this instance's create and get calls. close is documented to release all of
 * them, so no handle should be used once its instance is closed.
 */
public abstract class GLGraphics {

    /** Buffer types for use with {@link #bindBuffer} */
    public static final int ARRAY_BUFFER = 101;

    /** Buffer types for use with {@link #bindBuffer} */
    public static final int ELEMENT_ARRAY_BUFFER = 102;

    /** Buffer usages for use with {@link #bufferData} */
    public static final int STATIC_DRAW = 201;

    /** Buffer usages for use with {@link #bufferData} */
    public static final int DYNAMIC_DRAW = 202;

    /** Buffer usages for use with {@link #bufferData} */
    public static final int STREAM_DRAW = 203;

    /** Format of texel data for use with {@link #texImage2D} */
    public static final int RGBA = 301;

    /** Format of texel data for use with {@link #texImage2D} */
    public static final int RGB = 302;

    /** Format of texel data for use with {@link #texImage2D} */
    public static final int ALPHA = 303;

    /** Format of texel data for use with {@link #texImage2D} */
    public static final int RGB8 = 304;

    /** Data type of texel data for use with {@link #texImage2D} */
    public static final int UNSIGNED_BYTE = 401;

    /** Data type of texel data for use with {@link #texImage2D} */
    public static final int UNSIGNED_SHORT = 407;

    /** Data type of texel data for use with {@link #texImage2D} */
    public static final int UNSIGNED_SHORT_5_6_5 = 402;

    /** Data type of texel data for use with {@link #texImage2D} */
    public static final int UNSIGNED_SHORT_4_4_4_4 = 403;

    /** Data type of texel data for use with {@link #texImage2D} */
    public static final int UNSIGNED_SHORT_5_5_5_1 = 404;

    /** Data type of texel data for use with {@link #texImage2D} */
    public static final int FLOAT = 405;

    /** Data type of texel data for use with {@link #texImage2D} */
    public static final int INT = 406;

    /** Data type of texel data for use with {@link #texImage2D} */
    public static final int UNSIGNED_INT = 408;

    /** Pixel store flags for use with {@link #pixelStore} */
    public static final int PACK_ALIGNMENT = 501;
    /** Pixel store flags for use with {@link #pixelStore} */
    public static final int UNPACK_ALIGNMENT = 502;

    /** Buffer bits for use with {@link #clear} */
    public static final int COLOR_BUFFER_BIT = 1;

    /** Buffer bits for use with {@link #clear} */
    public static final int DEPTH_BUFFER_BIT = 2;

    /** Buffer bits for use with {@link #clear} */
    public static final int STENCIL_BUFFER_BIT = 4;

    /** OpenGL state for use with {@link #enable} and {@link #disable} */
    public static final int BLEND = 601;

    /** OpenGL state for use with {@link #enable} and {@link #disable} */
    public static final int DEPTH_TEST = 602;

    /** OpenGL state for use with {@link #enable} and {@link #disable} */
    public static final int STENCIL_TEST = 603;

    /** Constants for use with {@link #blendFunc} */
    public static final int ZERO = 1501;
    /** Constants for use with {@link #blendFunc} */
    public static final int ONE = 1502;
    /** Constants for use with {@link #blendFunc} */
    public static final int SRC_ALPHA = 1503;
    /**
     * Blend factor for blendFunc like the three above. SRC_ALPHA paired with ONE_MINUS_SRC_ALPHA
     * gives result = src*a + dst*(1-a) once mapped to the GL factors.
     */
    public static final int ONE_MINUS_SRC_ALPHA = 1504;

    /** Types of shaders for use with {@link #createShader} */
    public static final int VERTEX_SHADER = 701;
    /** Types of shaders for use with {@link #createShader} */
    public static final int FRAGMENT_SHADER = 702;

    /** Lifecycle of shaders for use with {@link #getShaderParameter} */
    public static final int SHADER_TYPE = 801;
    /** Lifecycle of shaders for use with {@link #getShaderParameter} */
    public static final int DELETE_STATUS = 802;
    /** Lifecycle of shaders for use with {@link #getShaderParameter} */
    public static final int COMPILE_STATUS = 803;

    /** Types of rendering for use with {@link #drawArrays} and {@link #drawElements} */
    public static final int POINTS = 901;
    /** Types of rendering for use with {@link #drawArrays} and {@link #drawElements} */
    public static final int LINES = 902;
    /** Types of rendering for use with {@link #drawArrays} and {@link #drawElements} */
    public static final int LINE_STRIP = 903;
    /** Types of rendering for use with {@link #drawArrays} and {@link #drawElements} */
    public static final int LINE_LOOP = 904;
    /** Types of rendering for use with {@link #drawArrays} and {@link #drawElements} */
    public static final int TRIANGLES = 905;
    /** Types of rendering for use with {@link #drawArrays} and {@link #drawElements} */
    public static final int TRIANGLE_STRIP = 906;
    /** Types of rendering for use with {@link #drawArrays} and {@link #drawElements} */
    public static final int TRIANGLE_FAN = 907;

    /** Texture targets for use with {@link #bindTexture} and {@link #texImage2D} */
    public static final int TEXTURE_2D = 1001;
    /** Texture targets for use with {@link #bindTexture} and {@link #texImage2D} */
    public static final int TEXTURE_CUBE_MAP = 1002;

    /** Flags for use with {@link #activeTexture} */
    public static final int TEXTURE0 = 1101;
    /** Flags for use with {@link #activeTexture} */
    public static final int TEXTURE1 = 1102;
    /** Flags for use with {@link #activeTexture} */
    public static final int TEXTURE2 = 1103;
    /** Flags for use with {@link #activeTexture} */
    public static final int TEXTURE3 = 1104;
    /** Flags for use with {@link #activeTexture} */
    public static final int TEXTURE4 = 1105;
    /** Flags for use with {@link #activeTexture} */
    public static final int TEXTURE5 = 1106;
    /** Flags for use with {@link #activeTexture} */
    public static final int TEXTURE6 = 1107;
    /** Flags for use with {@link #activeTexture} */
    public static final int TEXTURE7 = 1108;
    /** Flags for use with {@link #activeTexture} */
    public static final int TEXTURE8 = 1109;
    /** Flags for use with {@link #activeTexture} */
    public static final int TEXTURE9 = 1110;
    /** Flags for use with {@link #activeTexture} */
    public static final int TEXTURE10 = 1111;
    /** Flags for use with {@link #activeTexture} */
    public static final int TEXTURE11 = 1112;
    /** Flags for use with {@link #activeTexture} */
    public static final int TEXTURE12 = 1113;
    /** Flags for use with {@link #activeTexture} */
    public static final int TEXTURE13 = 1114;
    /** Flags for use with {@link #activeTexture} */
    public static final int TEXTURE14 = 1115;
    /** Flags for use with {@link #activeTexture} */
    public static final int TEXTURE15 = 1116;

    /** Texture parameters for use with {@link #texParameterf} and {@link #texParameteri} */
    public static final int TEXTURE_WRAP_S = 1201;
    /** Texture parameters for use with {@link #texParameterf} and {@link #texParameteri} */
    public static final int TEXTURE_WRAP_T = 1202;
    /** Texture parameters for use with {@link #texParameterf} and {@link #texParameteri} */
    public static final int TEXTURE_MIN_FILTER = 1203;
    /** Texture parameters for use with {@link #texParameterf} and {@link #texParameteri} */
    public static final int TEXTURE_MAG_FILTER = 1204;

    /** Texture wrap methods for use with {@link #TEXTURE_WRAP_S} and {@link #TEXTURE_WRAP_T} */
    public static final int REPEAT = 1301;
    /** Texture filter methods for use with {@link #TEXTURE_MIN_FILTER} and {@link #TEXTURE_MAG_FILTER} */
    public static final int LINEAR = 1302;
    /** Texture wrap methods for use with {@link #TEXTURE_WRAP_S} and {@link #TEXTURE_WRAP_T} */
    public static final int CLAMP_TO_EDGE = 1303;
    /** Texture filter methods for use with {@link #TEXTURE_MIN_FILTER} and {@link #TEXTURE_MAG_FILTER} */
    public static final int NEAREST = 1304;

    /**
     * Capability for enable and disable that lets polygonOffset shift the depth of filled
     * polygons. Its code sits in the 1400 block, apart from the 600-block states.
     */
    public static final int POLYGON_OFFSET_FILL = 1401;

    /** Frame buffer targets and attachments */
    public static final int FRAMEBUFFER = 1601;
    /** Frame buffer targets and attachments */
    public static final int DRAW_FRAMEBUFFER = 1602;
    /** Frame buffer targets and attachments */
    public static final int READ_FRAMEBUFFER = 1603;
    /** Frame buffer targets and attachments */
    public static final int COLOR_ATTACHMENT0 = 1701;
    /** Frame buffer targets and attachments */
    public static final int DEPTH_ATTACHMENT = 1702;
    /** Frame buffer targets and attachments */
    public static final int STENCIL_ATTACHMENT = 1704;

    /** Render buffer targets and attachments */
    public static final int RENDERBUFFER = 1801;

    /** Render buffer types for use with {@link #renderbufferStorage} */
    public static final int RGBA4 = 1901;
    /** Render buffer types for use with {@link #renderbufferStorage} */
    public static final int RGB565 = 1902;
    /** Render buffer types for use with {@link #renderbufferStorage} */
    public static final int RGB5_A1 = 1903;
    /** Render buffer types for use with {@link #renderbufferStorage} */
    public static final int DEPTH_COMPONENT16 = 1904;
    /** Render buffer types for use with {@link #renderbufferStorage} */
    public static final int STENCIL_INDEX8 = 1905;
    /** Render buffer types for use with {@link #renderbufferStorage} */
    public static final int DEPTH_STENCIL = 1906;

    /** Frame buffer status for {@link #checkFramebufferStatus} */
    public static final int FRAMEBUFFER_COMPLETE = 2001;
    /** Frame buffer status for {@link #checkFramebufferStatus} */
    public static final int FRAMEBUFFER_INCOMPLETE_ATTACHMENT = 2002;
    /** Frame buffer status for {@link #checkFramebufferStatus} */
    public static final int FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT = 2003;
    /** Frame buffer status for {@link #checkFramebufferStatus} */
    public static final int FRAMEBUFFER_INCOMPLETE_DIMENSIONS = 2004;
    /** Frame buffer status for {@link #checkFramebufferStatus} */
    public static final int FRAMEBUFFER_UNSUPPORTED = 2005;

    /**  Returns the ID of the active instance  */
    public abstract int getInstanceId();

    /**  Debug: Print memory use for buffers  */
    public abstract void printMemoryUse(boolean list);

    /** Closes GL instance and all the associate references, including textures, shaders, programs, etc */
    public abstract void close();

    /** Returns the latest error detected */
    public abstract int getError();

    /** Adjusts the vertex shader source lines for this implementation */
    public abstract ArrayList<String> adjustVertexShader(ArrayList<String> sourceList);

    /** Adjusts the fragment shader source lines for this implementation */
    public abstract ArrayList<String> adjustFragmentShader(ArrayList<String> sourceList);

    /** Compile vertex and fragment shaders */
    public abstract void compileShaders(GLShader vertexShader, ArrayList<String> vertexList, GLShader fragmentShader, ArrayList<String> fragmentList);

    /** Return requested WebGl extension if available */
    public abstract Object getExtension(String name);

    /** Buffers */
    public abstract GLBuffer createBuffer();
    /** Buffers */
    public abstract void deleteBuffer(GLBuffer buffer);
    /** Buffers */
    public abstract void bindBuffer(int target, GLBuffer buffer);
    /** Buffers */
    public abstract void bufferData(int target, ByteBuffer data, int usage);
    /** Buffers */
    public abstract void bufferSubData(int target, int offset, ByteBuffer data);

    /** Pixels */
    public abstract void pixelStore(int pname, int param);
    /**
     * Reads a width x height block starting at (x, y), using the format and type codes above. For
     * example, 4x2 pixels in RGBA with UNSIGNED_BYTE take 4*2*4 = 32 bytes. PACK_ALIGNMENT set
     * through pixelStore governs row padding for this read.
     */
    public abstract ByteBufferView readPixels(int x, int y, int width, int height, int format, int type);

    /** Rendering */
    public abstract void viewport(int x, int y, int width, int height);
    /** Rendering */
    public abstract void clearColor(float red, float green, float blue, float alpha);
    /** Rendering */
    public abstract void clearDepth(float depth);
    /** Rendering */
    public abstract void clear(int mask);
    /** Flags */
    public abstract void disable(int cap);
    /** Flags */
    public abstract void enable(int cap);
    /** Flags */
    public abstract void blendFunc(int sfactor, int dfactor);

    /** Shader */
    public abstract GLShader createShader(int type);
    /** Shader */
    public abstract void shaderSource(GLShader shader, String string);
    /** Shader */
    public abstract void compileShader(GLShader shader);
    /** Shader */
    public abstract int getShaderParameter(GLShader shader, int pname);
    /** Shader */
    public abstract String getShaderInfoLog(GLShader shader);

    /** Programs */
    public abstract GLProgram createProgram();
    /** Programs */
    public abstract void deleteProgram(GLProgram program);
    /** Programs */
    public abstract void attachShader(GLProgram program, GLShader shader);

    /** Programs */
    public abstract void detachShader(GLProgram program, GLShader shader);
    /** Programs */
    public abstract void deleteShader(GLShader shader);

    /** Programs */
    public abstract void bindAttribLocation(GLProgram program, int index, String name);
    /** Programs */
    public abstract void linkProgram(GLProgram program);
    /** Programs */
    public abstract GLUniformLocation getUniformLocation(GLProgram program, String name);
    /** Programs */
    public abstract void useProgram(GLProgram program);
    /** User defined variables */
    public abstract void uniformMatrix4fv(GLUniformLocation location, boolean transpose, float[] value);
    /** User defined variables */
    public abstract void uniform1i(GLUniformLocation location, int x);
    /** User defined variables */
    public abstract void uniform1iv(GLUniformLocation location, int[] array);
    /** User defined variables */
    public abstract void uniform1f(GLUniformLocation location, float x);
    /** User defined variables */
    public abstract void uniform1fv(GLUniformLocation location, float[] array);
    /** User defined variables */
    public abstract void uniform2f(GLUniformLocation location, float x, float y);
    /** User defined variables */
    public abstract void uniform2fv(GLUniformLocation location, float[] array);
    /** User defined variables */
    public abstract void uniform3f(GLUniformLocation location, float x, float y, float z);
    /** User defined variables */
    public abstract void uniform3fv(GLUniformLocation location, float[] array);
    /** User defined variables */
    public abstract void uniform4f(GLUniformLocation location, float x, float y, float z, float w);
    /** User defined variables */
    public abstract void uniform4fv(GLUniformLocation location, float[] array);
    /** User defined variables */
    public void uniformPoint3D(GLUniformLocation location, OPoint3D p) {
        // A null point uploads the origin (0, 0, 0) instead of failing.
        if (p==null){
            uniform3f(location, 0, 0, 0);
        }else {
            // Doubles are narrowed to float, which keeps about 7 significant digits, so large
            // coordinates lose precision; e.g. 16777217.0 becomes 16777216.0.
            uniform3f(location, (float) p.getX(), (float) p.getY(), (float) p.getZ());
        }
    }
    /** User defined variables */
    public void uniformColor(GLUniformLocation location, Color c) {
        // A null color uploads fully transparent black, with all four components 0.
        if(c==null) {
            uniform4f(location, 0f, 0f, 0f, 0f);
        } else {
            // Channels 0..255 are scaled to 0..1, e.g. Color(255, 128, 0, 255) gives (1.0, 0.502,
            // 0.0, 1.0).
            uniform4f(location, (float)(c.getRed() / 255.), (float)(c.getGreen() / 255.), (float)(c.getBlue() / 255.), (float)(c.getAlpha() / 255.));
        }
    }
    /** User defined variables */
    public void uniformIntColor(GLUniformLocation location, int c) {
        // c is packed ARGB, with alpha in bits 24-31, red in 16-23, green in 8-15 and blue in 0-7.
        // Shifts bind tighter than &, so c >> 16 & 255 is (c >> 16) & 255. Alpha uses >>> so that
        // a negative int (alpha of 128 or more) still yields 0..255. Example: 0x80FF0000 gives
        // (1.0, 0.0, 0.0, 0.502).
        uniform4f(location,
                (float)((c >> 16 & 255) / 255.),
                (float)((c >> 8 & 255) / 255.),
                (float)((c & 255) / 255.),
                (float)((c >>> 24) / 255.));
    }

    /** Vertex attributes */
    public abstract void enableVertexAttribArray(int index);
    /** Vertex attributes */
    public abstract void disableVertexAttribArray(int index);
    /** Vertex attributes */
    public abstract void vertexAttribPointer(int index, int size, int type, boolean normalized, int stride, int offset);

    /** Draw */
    public abstract void drawArrays(int mode, int first, int count);
    /** Draw */
    public abstract void drawElements(int mode, int count, int type, int offset);

    /** Textures */
    public abstract GLTexture createTexture(String textureName, int minFilter, int magFilter, int textureSize);
    /** Textures */
    public abstract void deleteTexture(GLTexture texture);
    /** Textures */
    public abstract void bindTexture(int target, GLTexture texture);
    /** Textures */
    public abstract void texImage2D(int target, int level, int internalformat,
                           int width, int height, int border, int format, int type, Object pixels);
    /** Textures */
    public abstract void texSubImage2D(int target, int level, int xoffset, int yoffset, int width, int height, int format, int type, Object pixels);
    /** Textures */
    public abstract void generateMipmap(int target);
    /** Textures */
    public abstract void activeTexture(int texture);
    /** Textures */
    public abstract void texParameterf(int target, int pname, float param);
    /** Textures */
    public abstract void texParameteri(int target, int pname, int param);

    /** Texture list */
    public abstract ArrayList<TextureDeclaration> listTextures();

    /** Polygon offset */
    public abstract void polygonOffset(float factor, float units);

    /** Color mask */
    public abstract void colorMask(boolean red, boolean green, boolean blue, boolean alpha);

    /** Frame buffer objects */
    public abstract GLFramebuffer createFramebuffer();
    /** Frame buffer objects */
    public abstract void deleteFramebuffer(GLFramebuffer framebuffer);
    /** Frame buffer objects */
    public abstract void bindFramebuffer(int target, GLFramebuffer framebuffer);
    /** Frame buffer objects */
    public abstract void framebufferRenderbuffer(int target, int attachment, int renderbuffertarget, GLRenderbuffer renderbuffer);
    /** Frame buffer objects */
    public abstract void framebufferTexture2D(int target, int attachment, int textarget, GLTexture texture, int level);
    /** Frame buffer objects */
    public abstract int checkFramebufferStatus(int target);

    /** Render buffer objects */
    public abstract GLRenderbuffer createRenderbuffer();
    /** Render buffer objects */
    public abstract void deleteRenderbuffer(GLRenderbuffer renderbuffer);
    /** Render buffer objects */
    public abstract void bindRenderbuffer(int target, GLRenderbuffer renderbuffer);
    /** Render buffer objects */
    public abstract void renderbufferStorage(int target, int internalformat, int width, int height);
}
