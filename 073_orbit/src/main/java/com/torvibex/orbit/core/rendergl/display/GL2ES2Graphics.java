/*
 * Adapts the engine's graphics interface to a JOGL GL2ES2 context. Most methods translate the
 * engine's numeric codes with toGlConstant, check that each handle argument was made by this same
 * instance, issue one GL call, and then turn any pending GL error into a RuntimeException. Each
 * instance holds one context, an id taken from a static counter, and a list of its live textures;
 * that list is republished into Textures.getActiveTextures() under viewerId whenever a texture is
 * created or deleted. Shader setup runs in a fixed order: set the source, compile, then read the
 * compile status, with the vertex shader handled before the fragment shader.
 */
package com.torvibex.orbit.core.rendergl.display;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL2ES2;
import com.torvibex.orbit.core.rendergl.graphics.GLBuffer;
import com.torvibex.orbit.core.rendergl.graphics.GLFramebuffer;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbit.core.rendergl.graphics.GLProgram;
import com.torvibex.orbit.core.rendergl.graphics.GLRenderbuffer;
import com.torvibex.orbit.core.rendergl.graphics.GLShader;
import com.torvibex.orbit.core.rendergl.graphics.GLTexture;
import com.torvibex.orbit.core.rendergl.graphics.GLUniformLocation;
import com.torvibex.orbit.core.rendergl.graphics.TextureDeclaration;
import com.torvibex.orbit.core.rendergl.graphics.Textures;
import com.torvibex.tool.Strings;
import com.torvibex.tool.buffers.ByteBuffer;
import com.torvibex.tool.buffers.ByteBufferView;
import com.torvibex.tool.buffers.Int8Buffer;
import com.torvibex.tool.image.util.ImageLoader;
import com.torvibex.tool.image.util.ImageLoaderKTX;
import com.torvibex.tool.image.util.ImageUtil;
import com.torvibex.tool.message.Message;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * Handle objects carry the instance that created them, and most methods that take one check
 * ownership first. A handle from another instance is rejected even if its GL name would be valid
 * there.
 */
public final class GL2ES2Graphics extends GLGraphics {
    /**
     * Shared by all instances and read only in the constructor. It gives each instance its own id,
     * which checkHandle compares to decide whether a handle belongs here.
     */
    private static int nextInstanceId = 0;
    /**
     * Key under which this instance's texture list is stored in the Textures registry. It is also
     * copied into every TextureDeclaration that listTextures builds.
     */
    private String viewerId;
    private GL2ES2 gl;
    private int instanceId;
    /**
     * Textures created through this instance and not yet deleted, kept in creation order.
     * listTextures reads it and the registry mirrors it.
     */
    private ArrayList<TextureHandle> textureHandles = new ArrayList<TextureHandle>();
    
    /**
     * Both arguments are checked before any field is set or the counter moves, so a rejected
     * construction uses up no instance id.
     */
    public GL2ES2Graphics(String viewerId, GL2ES2 gl) {
        if (viewerId == null) {
            throw new IllegalArgumentException("GL2ES2Graphics : ViewerId cannot be null");
        }
        if (gl == null) {
            throw new IllegalArgumentException("GL2ES2Graphics : GL graphics cannot be null");
        }
        this.viewerId = viewerId;
        this.gl = gl;
        // Post-increment, so the first instance gets id 0 and the second gets id 1; the counter
        // always holds the id of the next instance.
        this.instanceId = nextInstanceId++;
        
        Message.print("GL2ES2Graphics", "Created GLES2 graphics instance " + this.instanceId);
        // GL_VERTEX_PROGRAM_POINT_SIZE
        this.gl.glEnable(34370);
    }
    
    /**
     * Get the internal GL2ES2 instance.
     * @return GL2ES2 reference
     */
    public final GL2ES2 getGL() {
        // Callers who issue GL calls through this reference skip the code translation, the
        // ownership checks and the error checks. An error they leave queued is thrown by the next
        // checked call made through this class.
        return this.gl;
    }
    
    /**
     * Maps the engine's own constant codes to the matching OpenGL enum values.
     */
    private static int toGlConstant(int value) {
        // buffer targets
        if (value == 101)                                                       return 34962;
        // Engine codes are grouped by hundreds per category, such as 1xx for buffer targets and
        // 4xx for data types. Each test compares an exact value and the first match returns. Order
        // within a group does not matter, which is why 407 can sit between 401 and 402.
        if (value == 102)                                                       return 34963;
        
        // buffer usage
        if (value == 201)                                                       return 35044;
        if (value == 202)                                                       return 35048;
        if (value == 203)                                                       return 35040;
        
        // pixel formats
        if (value == 301)                                                       return 6408;
        if (value == 302)                                                       return 6407;
        if (value == 303)                                                       return 6406;
        if (value == 304)                                                       return 32849;
        
        // data types
        if (value == 401)                                                       return 5121;
        if (value == 407)                                                       return 5123;
        if (value == 402)                                                       return 33635;
        if (value == 403)                                                       return 32819;
        if (value == 404)                                                       return 32820;
        if (value == 405)                                                       return 5126;
        if (value == 406)                                                       return 5124;
        if (value == 408)                                                       return 5125;
        
        // pixel store parameters
        if (value == 501)                                                       return 3333;
        if (value == 502)                                                       return 3317;
        
        // capabilities
        if (value == 601)                                                       return 3042;
        if (value == 602)                                                       return 2929;
        if (value == 603)                                                       return 2960;
        
        // shader types
        if (value == 701)                                                       return 35633;
        if (value == 702)                                                       return 35632;
        
        // shader parameters
        if (value == 801)                                                       return 35663;
        if (value == 802)                                                       return 35712;
        if (value == 803)                                                       return 35713;
        
        // primitive modes
        if (value == 901)                                                       return 0;
        if (value == 902)                                                       return 1;
        if (value == 903)                                                       return 3;
        if (value == 904)                                                       return 2;
        if (value == 905)                                                       return 4;
        if (value == 906)                                                       return 5;
        if (value == 907)                                                       return 6;
        
        // texture targets and units
        if (value == 1001)                                                      return 3553;
        if (value == 1002)                                                      return 34067;
        // Texture units form a linear run: engine code 1100 + n maps to GL value 33983 + n for n
        // from 1 to 16. For example, 1103 gives 33986. A code of 1117 or higher is not listed and
        // throws below.
        if (value == 1101)                                                      return 33984;
        if (value == 1102)                                                      return 33985;
        if (value == 1103)                                                      return 33986;
        if (value == 1104)                                                      return 33987;
        if (value == 1105)                                                      return 33988;
        if (value == 1106)                                                      return 33989;
        if (value == 1107)                                                      return 33990;
        if (value == 1108)                                                      return 33991;
        if (value == 1109)                                                      return 33992;
        if (value == 1110)                                                      return 33993;
        if (value == 1111)                                                      return 33994;
        if (value == 1112)                                                      return 33995;
        if (value == 1113)                                                      return 33996;
        if (value == 1114)                                                      return 33997;
        if (value == 1115)                                                      return 33998;
        if (value == 1116)                                                      return 33999;
        
        // texture parameters
        if (value == 1201)                                                      return 10242;
        if (value == 1202)                                                      return 10243;
        if (value == 1203)                                                      return 10241;
        if (value == 1204)                                                      return 10240;
        
        // texture parameter values
        if (value == 1301)                                                      return 10497;
        if (value == 1302)                                                      return 9729;
        if (value == 1303)                                                      return 33071;
        if (value == 1304)                                                      return 9728;
        
        if (value == 1401)                                                      return 32823;
        
        // blend factors
        if (value == 1501)                                                      return 0;
        // Blend factors reuse small GL values that the primitive modes also use, so 901 and 1501
        // both give 0. The meaning comes from which GL function receives the value, not from the
        // number.
        if (value == 1502)                                                      return 1;
        if (value == 1503)                                                      return 770;
        if (value == 1504)                                                      return 771;
        
        // framebuffer targets
        if (value == 1601)                                                      return 36160;
        if (value == 1602)                                                      return 36009;
        if (value == 1603)                                                      return 36008;
        
        // framebuffer attachments
        if (value == 1701)                                                      return 36064;
        if (value == 1702)                                                      return 36096;
        if (value == 1704)                                                      return 36128;
        
        if (value == 1801)                                                      return 36161;
        
        // renderbuffer formats
        if (value == 1901)                                                      return 32854;
        if (value == 1902)                                                      return 36194;
        if (value == 1903)                                                      return 32855;
        if (value == 1904)                                                      return 33189;
        if (value == 1905)                                                      return 36168;
        if (value == 1906)                                                      return 34041;
        
        // Arguments are evaluated before a method's GL call, so an unmapped code throws here and
        // that GL call is never made.
        throw new RuntimeException("GL2ES2Graphics : Invalid constant " + value);
    }
    
    /**
     * glGetError returns and clears one recorded error flag per call, so this check reports only
     * the first pending flag. The flag may come from any earlier call on the context, including
     * raw calls made through getGL.
     */
    private void checkGlError() {
        int errorCode;
        if ((errorCode = this.gl.glGetError()) != 0) {
            throw new RuntimeException("GL2ES2Graphics : OpenGL error " + errorCode);
        }
    }
    
    /**
     * A null owner means the handle was closed. Otherwise ownership is decided by comparing
     * instance ids rather than references, so two distinct instances never match because the
     * counter gave them different ids.
     */
    private void checkHandle(GL2ES2Graphics owner) throws RuntimeException {
        if (owner == null)
            throw new RuntimeException("GL2ES2Graphics : Trying to use closed handle");
        if (owner.instanceId != this.instanceId)
            throw new RuntimeException("GL2ES2Graphics : Trying to use handle context " + owner.instanceId + " from current context " + this.instanceId);
    }

    @Override
    public final int getInstanceId() {
        return this.instanceId;
    }

    @Override
    public final void printMemoryUse(boolean humanReadable) {
    }
    
    @Override
    public final void close() {
    }

    /**
     * Unlike checkGlError, this returns the code instead of throwing, and the flag it reads is
     * cleared. A later checked call will therefore not report that same error.
     */
    @Override
    public final int getError() {
        return this.gl.glGetError();
    }

    /**
     * Changes the caller's list in place. It inserts the directive at index 0 only when the
     * context is a GL3 or GL4 core profile, and leaves the list unchanged otherwise. Each call on
     * the same list inserts one more line.
     */
    private static void addVersionDirective(GL2ES2 gl, ArrayList<String> shaderSource) {
        if (gl.isGL3core() || gl.isGL4core()) {
            Message.print("GL2ES2Graphics", "GL3 core detected: explicit add #version 130 to shader");
            shaderSource.add(0, "#version 130");
        }
    }

    @Override
    public final ArrayList<String> adjustVertexShader(ArrayList<String> vertexSource) {
        // Returns the same list object it was given, after any version line has been added.
        addVersionDirective(this.gl, vertexSource);
        return vertexSource;
    }

    @Override
    public final ArrayList<String> adjustFragmentShader(ArrayList<String> fragmentSource) {
        addVersionDirective(this.gl, fragmentSource);
        return fragmentSource;
    }

    @Override
    public final void compileShaders(GLShader vertex, ArrayList<String> vertexSource, GLShader fragment, ArrayList<String> fragmentSource) {
        // The source lines are joined with newline separators into one string. Because
        // adjustVertexShader changed vertexSource in place, the log on the next line already shows
        // any inserted version directive.
        String vertexCode = Strings.joinList(this.adjustVertexShader(vertexSource), "\n");
        Message.print("GL2ES2Graphics", "Vertex shader source: " + vertexSource);
        this.shaderSource(vertex, vertexCode);

        // The compile status is read right after compiling; code 803 maps to the compile-status
        // query. The fragment shader is only given its source and compiled if the vertex status is
        // non-zero. A vertex failure throws with that shader's info log, and the fragment shader
        // is never touched.
        this.compileShader(vertex);
        int compiledVertex;
        // 803 = compile status
        if ((compiledVertex = this.getShaderParameter(vertex, 803)) != 0) {
            Message.print("GL2ES2Graphics", "Horray! vertex shader compiled");

            String fragmentCode = Strings.joinList(this.adjustFragmentShader(fragmentSource), "\n");
            Message.print("GL2ES2Graphics", "Fragment shader source: " + fragmentSource);
            this.shaderSource(fragment, fragmentCode);

            this.compileShader(fragment);
            int compiledFragment;
            if ((compiledFragment = this.getShaderParameter(fragment, 803)) != 0) {
                Message.print("GL2ES2Graphics", "Horray! fragment shader compiled");
            }
            else {
                String errorMessage;
                // The exception text includes the driver's info log, so the compiler's own
                // diagnostics reach the caller.
                throw new RuntimeException("GL2ES2Graphics : Error compiling the fragment shader: " + (errorMessage = this.getShaderInfoLog(fragment)));
            }
        }
        else {
            String errorMessage;
            throw new RuntimeException("GL2ES2Graphics : Error compiling the vertex shader: " + (errorMessage = this.getShaderInfoLog(vertex)));
        }
    }
    
    @Override
    public final Object getExtension(String name) {
        // The call is delegated directly, with no error check afterwards.
        return this.gl.getExtension(name);
    }

    @Override
    public final GLBuffer createBuffer() {
        // BufferHandle is built with this instance as its owner and is given the context. The
        // error check runs after construction, so a GL error raised while building the handle is
        // thrown here.
        BufferHandle buffer = new BufferHandle(this, this.gl);
        this.checkGlError();
        return buffer;
    }

    @Override
    public final void deleteBuffer(GLBuffer buffer) {
        // The cast fails with ClassCastException before the ownership check if the buffer came
        // from another GLGraphics implementation.
        BufferHandle bufferHandle = (BufferHandle) buffer;
        this.checkHandle(bufferHandle.getOwner());
        // glDeleteBuffers takes an array plus a start offset, so the single name is wrapped in a
        // one-element array read from index 0.
        int[] buffers = new int[]{bufferHandle.getHandle()};
        this.gl.glDeleteBuffers(1, buffers, 0);
        this.checkGlError();
    }

    @Override
    public final void bindBuffer(int target, GLBuffer buffer) {
        BufferHandle bufferHandle = (BufferHandle) buffer;
        this.checkHandle(bufferHandle.getOwner());
        // Unlike useProgram and bindTexture, this method has no null branch for unbinding. A null
        // buffer fails at getOwner.
        this.gl.glBindBuffer(toGlConstant(target), bufferHandle.getHandle());
        this.checkGlError();
    }

    @Override
    public final void bufferData(int target, ByteBuffer data, int usage) {
        // The view's bytes, from its begin index for size bytes, are copied into a new direct NIO
        // buffer, and the upload size is that buffer's capacity. For example, a view starting at
        // index 16 with size 64 uploads bytes 16 to 79 of the backing array.
        java.nio.ByteBuffer nioBuffer = Buffers.newDirectByteBuffer(data.getBuffer(), data.getBeginIndex(), data.size());
        this.gl.glBufferData(toGlConstant(target), nioBuffer.capacity(), nioBuffer, toGlConstant(usage));
        this.checkGlError();
    }
    
    @Override
    public final void bufferSubData(int target, int offset, ByteBuffer data) {
        java.nio.ByteBuffer nioBuffer = Buffers.newDirectByteBuffer(data.getBuffer(), data.getBeginIndex(), data.size());
        // The offset is in bytes within the bound buffer's store. The range from offset to offset
        // plus size must fit inside the store that bufferData allocated, or GL records an error
        // that is thrown below.
        this.gl.glBufferSubData(toGlConstant(target), offset, nioBuffer.capacity(), nioBuffer);
        this.checkGlError();
    }

    @Override
    public final void pixelStore(int pname, int param) {
        // Only the parameter name is translated and param is passed to GL as given. texParameteri,
        // by contrast, translates its value too.
        this.gl.glPixelStorei(toGlConstant(pname), param);
        this.checkGlError();
    }

    /**
     * The NIO and engine buffers are both sized at 4 bytes per pixel for RGBA (301) and 3 bytes
     * per pixel otherwise; for example, a 4 by 2 RGB read reserves 24 bytes.
     */
    @Override
    public final ByteBufferView readPixels(int x, int y, int width, int height, int format, int type) {
        // Only format code 301 counts as four bytes per pixel; every other format is sized at
        // three.
        int bytesPerPixel = format == 301 ? 4 : 3;
        java.nio.ByteBuffer nioBuffer = Buffers.newDirectByteBuffer(width * height * bytesPerPixel);
        
        this.gl.glReadPixels(x, y, width, height, toGlConstant(format), toGlConstant(type), nioBuffer);
        this.checkGlError();
        
        // The direct NIO buffer is copied into a heap-backed engine buffer of the same size. The
        // bulk get therefore fills the whole backing array, and the returned view covers it from
        // index 0.
        com.torvibex.tool.buffers.ByteBuffer byteBuffer = new ByteBuffer(width * height * bytesPerPixel);
        nioBuffer.get(byteBuffer.getBuffer());
        
        return new Int8Buffer(byteBuffer, 0, byteBuffer.size());
    }

    @Override
    public final void viewport(int x, int y, int width, int height) {
        this.gl.glViewport(x, y, width, height);
        this.checkGlError();
    }

    @Override
    public final void clearColor(float red, float green, float blue, float alpha) {
        this.gl.glClearColor(red, green, blue, alpha);
        this.checkGlError();
    }

    @Override
    public final void clearDepth(float depth) {
        this.gl.glClearDepth(depth);
        this.checkGlError();
    }

    @Override
    public final void clear(int mask) {
        // The engine mask is rebuilt bit by bit. For example, mask 3 becomes the color bit plus
        // the depth bit. Bits above 4 are ignored, and mask 0 clears nothing. Each GL bit is added
        // at most once, so adding them gives the same result as OR.
        int glMask = 0;
        // bit 1 = color, bit 2 = depth, bit 4 = stencil
        if ((mask & 1) != 0) {
            glMask += GL2ES2.GL_COLOR_BUFFER_BIT;
        }
        if ((mask & 2) != 0) {
            glMask += GL2ES2.GL_DEPTH_BUFFER_BIT;
        }
        if ((mask & 4) != 0) {
            glMask += GL2ES2.GL_STENCIL_BUFFER_BIT;
        }
        
        this.gl.glClear(glMask);
        this.checkGlError();
    }

    @Override
    public final void disable(int capability) {
        this.gl.glDisable(toGlConstant(capability));
        this.checkGlError();
    }

    @Override
    public final void enable(int capability) {
        // Capabilities go through the 6xx codes, and the same table serves disable above.
        this.gl.glEnable(toGlConstant(capability));
        this.checkGlError();
    }

    @Override
    public final void blendFunc(int sfactor, int dfactor) {
        // Both factors must be mapped codes; an unmapped one throws before glBlendFunc runs.
        this.gl.glBlendFunc(toGlConstant(sfactor), toGlConstant(dfactor));
        this.checkGlError();
    }

    @Override
    public final GLShader createShader(int type) {
        // The type must be one of the 7xx shader codes. The value glCreateShader returns is
        // wrapped as it is, and any GL error is reported after the handle has been built.
        ShaderHandle shader = new ShaderHandle(this, this.gl.glCreateShader(toGlConstant(type)));
        this.checkGlError();
        return shader;
    }

    @Override
    public final void shaderSource(GLShader shader, String source) {
        ShaderHandle shaderHandle = (ShaderHandle) shader;
        this.checkHandle(shaderHandle.getOwner());
        int shaderPeer = shaderHandle.getHandle();
        
        // Exactly one source string is passed with an explicit length, so GL reads source.length()
        // characters rather than scanning for a terminator.
        String[] sources = new String[]{source};
        int[] lengths = new int[]{source.length()};
        this.gl.glShaderSource(shaderPeer, 1, sources, lengths, 0);
        this.checkGlError();
    }

    @Override
    public final void compileShader(GLShader shader) {
        ShaderHandle shaderHandle = (ShaderHandle) shader;
        this.checkHandle(shaderHandle.getOwner());
        int shaderPeer = shaderHandle.getHandle();
        
        this.gl.glCompileShader(shaderPeer);
        this.checkGlError();
    }

    @Override
    public final int getShaderParameter(GLShader shader, int pname) {
        ShaderHandle shaderHandle = (ShaderHandle) shader;
        this.checkHandle(shaderHandle.getOwner());
        int shaderPeer = shaderHandle.getHandle();
        
        // A one-element array receives the queried value. For code 803, compileShaders treats any
        // non-zero result as success.
        int[] ret = new int[1];
        this.gl.glGetShaderiv(shaderPeer, toGlConstant(pname), ret, 0);
        this.checkGlError();
        
        return ret[0];
    }

    @Override
    public final String getShaderInfoLog(GLShader shader) {
        ShaderHandle shaderHandle = (ShaderHandle) shader;
        this.checkHandle(shaderHandle.getOwner());
        int shaderPeer = shaderHandle.getHandle();
        
        // The log is fetched in two steps: query its length, allocate a byte array of that size,
        // then copy the log into it. The String is built from the whole array.
        int[] infoLogLength = new int[1];
        this.gl.glGetShaderiv(shaderPeer, GL2ES2.GL_INFO_LOG_LENGTH, infoLogLength, 0);
        byte[] infoLog = new byte[infoLogLength[0]];
        
        this.gl.glGetShaderInfoLog(shaderPeer, infoLogLength[0], null, 0, infoLog, 0);
        this.checkGlError();
        
        return new String(infoLog);
    }

    @Override
    public final GLProgram createProgram() {
        // Works like createShader: the name glCreateProgram returns is wrapped with this instance
        // as owner, and then errors are checked.
        ProgramHandle program = new ProgramHandle(this, this.gl.glCreateProgram());
        this.checkGlError();
        return program;
    }

    @Override
    public final void deleteProgram(GLProgram program) {
        ProgramHandle programHandle = (ProgramHandle) program;
        this.checkHandle(programHandle.getOwner());
        int programPeer = programHandle.getHandle();
        
        this.gl.glDeleteProgram(programPeer);
        this.checkGlError();
    }

    @Override
    public final void attachShader(GLProgram program, GLShader shader) {
        // Both the program and the shader are checked against this instance, so mixing objects
        // from two instances throws before glAttachShader is called.
        ProgramHandle programHandle = (ProgramHandle) program;
        this.checkHandle(programHandle.getOwner());
        int programHandlePeer = programHandle.getHandle();
        
        ShaderHandle shaderHandle = (ShaderHandle) shader;
        this.checkHandle(shaderHandle.getOwner());
        int shaderPeer = shaderHandle.getHandle();
        
        this.gl.glAttachShader(programHandlePeer, shaderPeer);
        this.checkGlError();
    }

    @Override
    public final void detachShader(GLProgram program, GLShader shader) {
        // Uses the same two ownership checks as attachShader before the shader is detached.
        ProgramHandle programHandle = (ProgramHandle) program;
        this.checkHandle(programHandle.getOwner());
        int programHandlePeer = programHandle.getHandle();
        
        ShaderHandle shaderHandle = (ShaderHandle) shader;
        this.checkHandle(shaderHandle.getOwner());
        int shaderPeer = shaderHandle.getHandle();
        
        this.gl.glDetachShader(programHandlePeer, shaderPeer);
        this.checkGlError();
    }

    @Override
    public final void deleteShader(GLShader shader) {
        ShaderHandle shaderHandle = (ShaderHandle) shader;
        this.checkHandle(shaderHandle.getOwner());
        int shaderPeer = shaderHandle.getHandle();
        
        this.gl.glDeleteShader(shaderPeer);
        this.checkGlError();
    }

    @Override
    public final void bindAttribLocation(GLProgram program, int index, String name) {
        ProgramHandle programHandle = (ProgramHandle) program;
        this.checkHandle(programHandle.getOwner());
        int programHandlePeer = programHandle.getHandle();
        
        // GL applies attribute bindings only when the program is next linked, so this call must
        // come before linkProgram to affect that link.
        this.gl.glBindAttribLocation(programHandlePeer, index, name);
        this.checkGlError();
    }

    @Override
    public final void linkProgram(GLProgram program) {
        ProgramHandle programHandle = (ProgramHandle) program;
        this.checkHandle(programHandle.getOwner());
        int programHandlePeer = programHandle.getHandle();
        
        this.gl.glLinkProgram(programHandlePeer);
        this.checkGlError();
    }

    @Override
    public final GLUniformLocation getUniformLocation(GLProgram program, String name) {
        ProgramHandle programHandle = (ProgramHandle) program;
        this.checkHandle(programHandle.getOwner());
        int programHandlePeer = programHandle.getHandle();
        
        // glGetUniformLocation returns -1 for a name that is not an active uniform, and that value
        // is still wrapped. GL silently ignores uniform calls made with location -1.
        UniformLocationHandle uniformLocation = new UniformLocationHandle(this, this.gl.glGetUniformLocation(programHandlePeer, name));
        this.checkGlError();
        
        return uniformLocation;
    }

    @Override
    public final void useProgram(GLProgram program) {
        // A null program selects program 0, which leaves no program in use.
        if (program == null) {
            this.gl.glUseProgram(0);
        }
        else {
            ProgramHandle programHandle = (ProgramHandle) program;
            this.checkHandle(programHandle.getOwner());
            int programHandlePeer = programHandle.getHandle();

            this.gl.glUseProgram(programHandlePeer);
            this.checkGlError();
        }
    }

    @Override
    public final void uniformMatrix4fv(GLUniformLocation location, boolean transpose, float[] value) {
        UniformLocationHandle locationHandle = (UniformLocationHandle) location;
        this.checkHandle(locationHandle.getOwner());
        int uniformLocationPeer = locationHandle.getHandle();
        
        // The count is fixed at 1, so only the first 16 floats of value, starting at index 0, are
        // uploaded.
        this.gl.glUniformMatrix4fv(uniformLocationPeer, 1, transpose, value, 0);
        this.checkGlError();
    }

    @Override
    public final void uniform1i(GLUniformLocation location, int x) {
        UniformLocationHandle locationHandle = (UniformLocationHandle) location;
        this.checkHandle(locationHandle.getOwner());
        int uniformLocationPeer = locationHandle.getHandle();
        
        this.gl.glUniform1i(uniformLocationPeer, x);
        this.checkGlError();
    }

    @Override
    public final void uniform1iv(GLUniformLocation location, int[] values) {
        UniformLocationHandle locationHandle = (UniformLocationHandle) location;
        this.checkHandle(locationHandle.getOwner());
        int uniformLocationPeer = locationHandle.getHandle();
        
        // The element count is the array length, so an array of 4 ints sets 4 consecutive elements
        // of an int array uniform.
        this.gl.glUniform1iv(uniformLocationPeer, values.length, values, 0);
        this.checkGlError();
    }

    @Override
    public final void uniform1f(GLUniformLocation location, float x) {
        UniformLocationHandle locationHandle = (UniformLocationHandle) location;
        this.checkHandle(locationHandle.getOwner());
        int uniformLocationPeer = locationHandle.getHandle();
        
        this.gl.glUniform1f(uniformLocationPeer, x);
        this.checkGlError();
    }

    @Override
    public final void uniform1fv(GLUniformLocation location, float[] values) {
        UniformLocationHandle locationHandle = (UniformLocationHandle) location;
        this.checkHandle(locationHandle.getOwner());
        int uniformLocationPeer = locationHandle.getHandle();
        
        this.gl.glUniform1fv(uniformLocationPeer, values.length, values, 0);
        this.checkGlError();
    }

    @Override
    public final void uniform2f(GLUniformLocation location, float x, float y) {
        UniformLocationHandle locationHandle = (UniformLocationHandle) location;
        this.checkHandle(locationHandle.getOwner());
        int uniformLocationPeer = locationHandle.getHandle();
        
        this.gl.glUniform2f(uniformLocationPeer, x, y);
        this.checkGlError();
    }

    @Override
    public final void uniform2fv(GLUniformLocation location, float[] values) {
        UniformLocationHandle locationHandle = (UniformLocationHandle) location;
        this.checkHandle(locationHandle.getOwner());
        int uniformLocationPeer = locationHandle.getHandle();
        
        // The count is the number of vec2 elements, computed by integer division. For example, 7
        // floats give 3 vectors, and the seventh float is not counted.
        this.gl.glUniform2fv(uniformLocationPeer, values.length / 2, values, 0);
        this.checkGlError();
    }

    @Override
    public final void uniform3f(GLUniformLocation location, float x, float y, float z) {
        UniformLocationHandle locationHandle = (UniformLocationHandle) location;
        this.checkHandle(locationHandle.getOwner());
        int uniformLocationPeer = locationHandle.getHandle();
        
        this.gl.glUniform3f(uniformLocationPeer, x, y, z);
        this.checkGlError();
    }

    @Override
    public final void uniform3fv(GLUniformLocation location, float[] values) {
        UniformLocationHandle locationHandle = (UniformLocationHandle) location;
        this.checkHandle(locationHandle.getOwner());
        int uniformLocationPeer = locationHandle.getHandle();
        
        // The count is the float count divided by 3, so 9 floats give 3 vec3 elements and 10
        // floats also give 3.
        this.gl.glUniform3fv(uniformLocationPeer, values.length / 3, values, 0);
        this.checkGlError();
    }

    @Override
    public final void uniform4f(GLUniformLocation location, float x, float y, float z, float w) {
        UniformLocationHandle locationHandle = (UniformLocationHandle) location;
        this.checkHandle(locationHandle.getOwner());
        int uniformLocationPeer = locationHandle.getHandle();
        
        this.gl.glUniform4f(uniformLocationPeer, x, y, z, w);
        this.checkGlError();
    }

    @Override
    public final void uniform4fv(GLUniformLocation location, float[] values) {
        UniformLocationHandle locationHandle = (UniformLocationHandle) location;
        this.checkHandle(locationHandle.getOwner());
        int uniformLocationPeer = locationHandle.getHandle();
        
        // The count is the float count divided by 4, so 16 floats give 4 vec4 elements and any 1
        // to 3 trailing floats are not counted.
        this.gl.glUniform4fv(uniformLocationPeer, values.length / 4, values, 0);
        this.checkGlError();
    }

    @Override
    public final void enableVertexAttribArray(int index) {
        this.gl.glEnableVertexAttribArray(index);
        this.checkGlError();
    }
    
    @Override
    public final void disableVertexAttribArray(int index) {
        this.gl.glDisableVertexAttribArray(index);
        this.checkGlError();
    }

    @Override
    public final void vertexAttribPointer(int index, int size, int type, boolean normalize, int stride, int offset) {
        // The type goes through the 4xx data-type codes. offset is a byte offset into the buffer
        // bound to the array-buffer target, not a client-side pointer.
        this.gl.glVertexAttribPointer(index, size, toGlConstant(type), normalize, stride, offset);
        this.checkGlError();
    }

    @Override
    public final void drawArrays(int mode, int first, int count) {
        // The mode must be one of the 9xx primitive codes. first and count are passed to GL
        // unchanged.
        this.gl.glDrawArrays(toGlConstant(mode), first, count);
        this.checkGlError();
    }

    @Override
    public final void drawElements(int mode, int count, int type, int offset) {
        // The index type is translated from the 4xx codes. offset is a byte offset into the bound
        // element buffer.
        this.gl.glDrawElements(toGlConstant(mode), count, toGlConstant(type), offset);
        this.checkGlError();
    }

    @Override
    public final GLTexture createTexture(String name, int width, int height, int bytesPerPixel) {
        // The handle is recorded first, and then the whole registry entry for viewerId is replaced
        // with a fresh declaration list. Other code reading Textures therefore sees the new
        // texture before this method returns.
        TextureHandle textureHandle = new TextureHandle(this, this.gl, name, width, height, bytesPerPixel);
        this.textureHandles.add(textureHandle);
        Textures.getActiveTextures().put(this.viewerId, this.listTextures());
        this.checkGlError();
        return textureHandle;
    }

    @Override
    public final void deleteTexture(GLTexture texture) {
        TextureHandle textureHandle = (TextureHandle) texture;
        this.checkHandle(textureHandle.getOwner());

        // The registry is updated before glDeleteTextures. If the following error check throws,
        // the texture is already absent from both the list and the registry.
        this.textureHandles.remove(textureHandle);
        Textures.getActiveTextures().put(this.viewerId, this.listTextures());
        int[] textures = new int[]{textureHandle.getHandle()};
        this.gl.glDeleteTextures(1, textures, 0);
        this.checkGlError();
    }

    @Override
    public final void bindTexture(int target, GLTexture texture) {
        // A null texture binds name 0, which unbinds that target. Both branches end with the same
        // error check.
        if (texture == null) {
            this.gl.glBindTexture(toGlConstant(target), 0);
        }
        else {
            TextureHandle textureHandle = (TextureHandle) texture;
            this.checkHandle(textureHandle.getOwner());
            int textureHandlePeer = textureHandle.getHandle();

            this.gl.glBindTexture(toGlConstant(target), textureHandlePeer);
        }
        this.checkGlError();
    }
    
    /**
     * Turns the pixels argument into an engine byte buffer. Null stays null. A ByteBufferView is
     * used as it is, with no size check. A BufferedImage must match width and height exactly. An
     * ImageLoader must be loaded and is converted to a BufferedImage first. Any other type throws.
     */
    private static ByteBuffer toPixelBuffer(Object pixels, int width, int height, int internalFormat) {
        if (pixels == null) {
            return null;
        }
        else if (pixels instanceof ByteBufferView) {
            ByteBufferView byteBuffer = (ByteBufferView) pixels;
            // Width and height are not checked here; the number of bytes comes from the buffer
            // itself.
            return byteBuffer.getByteBuffer();
        }
        else if (pixels instanceof BufferedImage) {
            BufferedImage bufferedImage = (BufferedImage) pixels;
            if (bufferedImage.getWidth() != width) {
                throw new RuntimeException("GL2ES2Graphics : Expected " + width + " width, not " + bufferedImage.getWidth());
            }
            else if (bufferedImage.getHeight() != height) {
                throw new RuntimeException("GL2ES2Graphics : Expected " + height + " height, not " + bufferedImage.getHeight());
            }
            
            // The image is converted into bytes laid out for internalFormat, so the same image
            // gives different data depending on the format code.
            return Textures.createTextureBuffer(bufferedImage, internalFormat, false).getByteBuffer();
        }
        else if (pixels instanceof ImageLoader) {
            ImageLoader imageLoader = (ImageLoader) pixels;
            if (!imageLoader.isLoaded()) {
                throw new RuntimeException("GL2ES2Graphics : The image loader is not ready");
            }
            BufferedImage bufferedImage;
            // 301 = RGBA, keeps the alpha channel
            if ((bufferedImage = ImageUtil.toBufferedImage((Image) imageLoader.getImage(), internalFormat == 301)) == null) {
                throw new RuntimeException("GL2ES2Graphics : The image loader has no image");
            }
            else if (bufferedImage.getWidth() != width) {
                throw new RuntimeException("GL2ES2Graphics : Expected " + width + " width, not " + bufferedImage.getWidth());
            }
            else if (bufferedImage.getHeight() != height) {
                throw new RuntimeException("GL2ES2Graphics : Expected " + height + " height, not " + bufferedImage.getHeight());
            }
            
            return Textures.createTextureBuffer(bufferedImage, internalFormat, false).getByteBuffer();
        }
        else {
            throw new RuntimeException("GL2ES2Graphics : Cannot set pixels of object type " + pixels.getClass().getName());
        }
    }

    @Override
    public final void texImage2D(int target, int level, int internalFormat, int width, int height, int border, int format, int type, Object pixels) {
        // Compressed KTX data is handled before the generic path. It uses the loader's own GL
        // internal format and data length, and this method's internalFormat, format and type
        // arguments are not used.
        if (pixels instanceof ImageLoaderKTX) {
            ImageLoaderKTX textureKtx = (ImageLoaderKTX) pixels;
            
            Int8Buffer textureData;
            byte[] nioBufferBytes = (textureData = textureKtx.getTextureData()).getByteBuffer().getBuffer();
            // The start of the data is the backing buffer's begin index plus the view's byte
            // offset. For example, begin 0, offset 64 and length 4096 copy bytes 64 to 4159 into
            // the direct buffer.
            int nioBufferOffset = textureData.getByteBuffer().getBeginIndex() + textureData.getByteOffset();
            int nioBufferLength = textureData.getLength();
            
            java.nio.ByteBuffer nioBuffer = Buffers.newDirectByteBuffer(nioBufferBytes, nioBufferOffset, nioBufferLength);
            this.gl.glCompressedTexImage2D(toGlConstant(target), level, textureKtx.getGLInternalFormat(), width, height, border, nioBufferLength, nioBuffer);
            this.checkGlError();
        }
        else {
            ByteBuffer byteBuffer;
            // When there is no pixel data, a null NIO buffer is passed, and glTexImage2D then
            // allocates storage for the level without filling it.
            java.nio.ByteBuffer nioBuffer = (byteBuffer = toPixelBuffer(pixels, width, height, internalFormat)) == null ? null :
                    Buffers.newDirectByteBuffer(byteBuffer.getBuffer(), byteBuffer.getBeginIndex(), byteBuffer.size());
            this.gl.glTexImage2D(toGlConstant(target), level, toGlConstant(internalFormat), width, height, border,
                    toGlConstant(format), toGlConstant(type), nioBuffer);
            this.checkGlError();
        }
    }

    @Override
    public final void texSubImage2D(int target, int level, int x, int y, int width, int height, int format, int type, Object pixels) {
        ByteBuffer byteBuffer;
        // format is passed where toPixelBuffer expects an internal format. So when a BufferedImage
        // or ImageLoader is converted, alpha is kept only for format 301.
        java.nio.ByteBuffer nioBuffer = Buffers.newDirectByteBuffer((byteBuffer = toPixelBuffer(pixels, width, height, format)).getBuffer(),
                byteBuffer.getBeginIndex(), byteBuffer.size());
        
        this.gl.glTexSubImage2D(toGlConstant(target), level, x, y, width, height, toGlConstant(format), toGlConstant(type), nioBuffer);
        this.checkGlError();
    }

    @Override
    public final void generateMipmap(int target) {
        // The target is translated from the 10xx texture-target codes.
        this.gl.glGenerateMipmap(toGlConstant(target));
        this.checkGlError();
    }

    @Override
    public final void activeTexture(int texture) {
        // The unit code must be 1101 to 1116; for example, 1101 selects the first texture unit.
        this.gl.glActiveTexture(toGlConstant(texture));
        this.checkGlError();
    }

    @Override
    public final void texParameterf(int target, int pname, float param) {
        // The float value is passed unchanged, while texParameteri translates its integer value.
        // Wrap and filter settings sent through texParameteri must therefore be given as 13xx
        // engine codes, such as 1302.
        this.gl.glTexParameterf(toGlConstant(target), toGlConstant(pname), param);
        this.checkGlError();
    }

    @Override
    public final void texParameteri(int target, int pname, int param) {
        this.gl.glTexParameteri(toGlConstant(target), toGlConstant(pname), toGlConstant(param));
        this.checkGlError();
    }
    
    @Override
    public final ArrayList<TextureDeclaration> listTextures() {
        // A new list is built on every call, so callers get a snapshot in creation order that
        // later creates or deletes do not change.
        ArrayList<TextureDeclaration> declarations = new ArrayList<TextureDeclaration>();
        for (TextureHandle handle : this.textureHandles) {
            declarations.add(new TextureDeclaration(this.viewerId, handle.getName(), handle.getWidth(), handle.getHeight(), handle.getBytesPerPixel()));
        }
        return declarations;
    }
    
    @Override
    public final void polygonOffset(float factor, float units) {
        this.gl.glPolygonOffset(factor, units);
        this.checkGlError();
    }
    
    @Override
    public final void colorMask(boolean red, boolean green, boolean blue, boolean alpha) {
        this.gl.glColorMask(red, green, blue, alpha);
        this.checkGlError();
    }

    @Override
    public final GLFramebuffer createFramebuffer() {
        // Works like createBuffer: the handle is built with the context and this instance as
        // owner, and errors are checked afterwards.
        FramebufferHandle framebuffer = new FramebufferHandle(this, this.gl);
        this.checkGlError();
        return framebuffer;
    }

    @Override
    public final void deleteFramebuffer(GLFramebuffer framebuffer) {
        FramebufferHandle framebufferHandle = (FramebufferHandle) framebuffer;
        this.checkHandle(framebufferHandle.getOwner());
        
        int[] framebuffers = new int[]{framebufferHandle.getHandle()};
        this.gl.glDeleteFramebuffers(1, framebuffers, 0);
        
        this.checkGlError();
    }

    @Override
    public final void bindFramebuffer(int target, GLFramebuffer framebuffer) {
        int framebufferPeer;
        if (framebuffer == null) {
            // A null framebuffer binds the context's default draw framebuffer instead of 0,
            // because that default framebuffer need not be 0.
            framebufferPeer = this.gl.getDefaultDrawFramebuffer();
        }
        else {
            FramebufferHandle framebufferHandle = (FramebufferHandle) framebuffer;
            this.checkHandle(framebufferHandle.getOwner());
            framebufferPeer = framebufferHandle.getHandle();
        }
        
        this.gl.glBindFramebuffer(toGlConstant(target), framebufferPeer);
        this.checkGlError();
    }

    @Override
    public final void framebufferRenderbuffer(int target, int attachment, int renderbuffertarget, GLRenderbuffer renderbuffer) {
        RenderbufferHandle renderbufferHandle = (RenderbufferHandle) renderbuffer;
        this.checkHandle(renderbufferHandle.getOwner());
        int renderbufferPeer = renderbufferHandle.getHandle();
        
        // All three codes are translated, so the renderbuffer target must also be a mapped code.
        // The renderbuffer must belong to this instance.
        this.gl.glFramebufferRenderbuffer(toGlConstant(target), toGlConstant(attachment), toGlConstant(renderbuffertarget), renderbufferPeer);
        this.checkGlError();
    }

    @Override
    public final void framebufferTexture2D(int target, int attachment, int textarget, GLTexture texture, int level) {
        TextureHandle textureHandle = (TextureHandle) texture;
        this.checkHandle(textureHandle.getOwner());
        int texturePeer = textureHandle.getHandle();
        
        // Attaches one mip level of a texture owned by this instance to the given attachment
        // point.
        this.gl.glFramebufferTexture2D(toGlConstant(target), toGlConstant(attachment), toGlConstant(textarget), texturePeer, level);
        this.checkGlError();
    }

    @Override
    public final int checkFramebufferStatus(int target) {
        // The error check runs before the status is mapped. Five GL status values become the
        // engine codes 2001 to 2005, and any other status is returned as the raw GL value. Callers
        // can therefore receive numbers from either range.
        int code = this.gl.glCheckFramebufferStatus(toGlConstant(target));
        this.checkGlError();
        
        // maps the OpenGL framebuffer status to the engine's own codes
        if (code == 36053) {
            return 2001;
        }
        else if (code == 36054) {
            return 2002;
        }
        else if (code == 36055) {
            return 2003;
        }
        else if (code == 36057) {
            return 2004;
        }
        else if (code == 36061) {
            return 2005;
        }
        else {
            return code;
        }
    }

    @Override
    public final GLRenderbuffer createRenderbuffer() {
        // Works like createBuffer: the handle is built with the context and this instance as
        // owner, and errors are checked afterwards.
        RenderbufferHandle renderbuffer = new RenderbufferHandle(this, this.gl);
        this.checkGlError();
        return renderbuffer;
    }

    @Override
    public final void deleteRenderbuffer(GLRenderbuffer renderbuffer) {
        RenderbufferHandle renderbufferHandle = (RenderbufferHandle) renderbuffer;
        this.checkHandle(renderbufferHandle.getOwner());
        
        int[] renderbuffers = new int[]{renderbufferHandle.getHandle()};
        // Uses the same one-element array pattern as deleteBuffer.
        this.gl.glDeleteRenderbuffers(1, renderbuffers, 0);
        
        this.checkGlError();
    }

    @Override
    public final void bindRenderbuffer(int target, GLRenderbuffer renderbuffer) {
        RenderbufferHandle renderbufferHandle = (RenderbufferHandle) renderbuffer;
        this.checkHandle(renderbufferHandle.getOwner());
        
        // As with bindBuffer, there is no null branch, so the renderbuffer argument must be a
        // non-null handle owned by this instance.
        this.gl.glBindRenderbuffer(toGlConstant(target), renderbufferHandle.getHandle());
        this.checkGlError();
    }

    @Override
    public final void renderbufferStorage(int target, int internalFormat, int width, int height) {
        // The internal format must be one of the 19xx renderbuffer codes. Width and height are
        // passed unchanged and apply to the renderbuffer currently bound to the target.
        this.gl.glRenderbufferStorage(toGlConstant(target), toGlConstant(internalFormat), width, height);
        this.checkGlError();
    }
}
