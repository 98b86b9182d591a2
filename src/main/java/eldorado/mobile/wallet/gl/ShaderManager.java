/*
 * Builds the single textured-quad GL program and publishes its attribute and uniform locations in
 * static fields for drawing code elsewhere. The vertex shader multiplies each position by
 * uMVPMatrix and passes the texture coordinate through. The fragment shader outputs the sampled
 * texel unchanged. init must run on the GL thread before any drawing, and destroy deletes the
 * programs it knows about.
 */
package eldorado.mobile.wallet.gl;

import android.opengl.GLES20;

import eldorado.mobile.wallet.MainController;

import java.util.ArrayList;

public class ShaderManager {

    public MainController mainController;

    /**
     * Program id from the last setShaderProgram call, shared statically.
     */
    public static int programHandle;

    //vertex 핸들러 선언
    public static int vertexShader = -1;

    //fragment 핸들러 선언
    public static int fragmentShader = -1;

    /**
     * Positions arrive as vec4 and are transformed by the matrix uploaded to uMVPMatrix.
     */
    public final String vs_Image = "uniform mat4 uMVPMatrix;" +
            "attribute vec4 vPosition;" +
            "attribute vec2 a_texCoord;" +
            "varying vec2 v_texCoord;" +
            "void main() {" +
            "  gl_Position = uMVPMatrix * vPosition;" +
            "  v_texCoord = a_texCoord;" +
            "}";

    /**
     * Medium precision is enough for texture coordinates in the 0 to 1 range.
     */
    public String fs_Image = "precision mediump float;" +
            "varying vec2 v_texCoord;" +
            "uniform sampler2D s_texture;" +
            "void main(){" +
            "   gl_FragColor = texture2D(s_texture, v_texCoord);" +
            "}";

    /**
     * Filled by setShaderProgram; they stay valid only for the program that made them.
     */
    public static int mPositionHandle;
    public static int mTexCoordLoc;
    public static int mtrxhandle;
    public static int mSamplerLoc;

    /**
     * Other programs held for deletion by destroy through clearProgram.
     */
    public ArrayList<Integer> alphaHandleList;
    /**
     * Static flag raised by startMenu and lowered by stopMenu; only read outside this file.
     */
    public static boolean bStartMenu;

    public ShaderManager(MainController mainController) {
        this.mainController = mainController;
    }

    /**
     * Resets the flag and list before building the program, so calling init again drops the old
     * list.
     */
    public void init() {
        bStartMenu = false;
        alphaHandleList = new ArrayList<Integer>();
        setShaderProgram();
    }

    // 쉐이더를 불러옵니다.
    public int loadShader(int type, String shaderCode){

        // create a vertex shader type (GLES20.GL_VERTEX_SHADER)
        // or a fragment shader type (GLES20.GL_FRAGMENT_SHADER)
        int shader = GLES20.glCreateShader(type);

        // add the source code to the shader and compile it
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);

        // Returns the shader id without checking the compile status.
        return shader;
    }

    /**
     * Each call creates a new program, compiles fresh shaders, links them and re-reads every
     * location into the static fields.
     */
    public void setShaderProgram() {

        programHandle = GLES20.glCreateProgram();

        if(vertexShader != -1) {
            GLES20.glDetachShader(programHandle, vertexShader);
            GLES20.glDetachShader(programHandle, fragmentShader);
        }
        // The -1 starting values mean no shaders exist yet; after the first call these hold real
        // ids.
        vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vs_Image);
        fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fs_Image);

        GLES20.glAttachShader(programHandle, vertexShader);
        GLES20.glAttachShader(programHandle, fragmentShader);
        // Locations are valid only after a successful link, so they are queried after this call.
        GLES20.glLinkProgram(programHandle);

        mPositionHandle = GLES20.glGetAttribLocation(programHandle, "vPosition");
        mTexCoordLoc = GLES20.glGetAttribLocation(programHandle, "a_texCoord");
        mtrxhandle = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
        mSamplerLoc = GLES20.glGetUniformLocation(programHandle, "s_texture");
    }

    /**
     * Deletes every program in the list and then empties it, so a second call does nothing.
     */
    public void clearProgram(ArrayList<Integer> handles) {
        for(int i = 0; i < handles.size(); i++) GLES20.glDeleteProgram(handles.get(i));
        handles.clear();
    }

    /**
     * Only flips bStartMenu; no GL work happens here.
     */
    public void startMenu() {
        bStartMenu = true;
    }

    public void stopMenu() {
        bStartMenu = false;
    }

    /**
     * init must have run, or alphaHandleList is still null.
     */
    public void destroy() {
        clearProgram(alphaHandleList);
        GLES20.glDeleteProgram(programHandle);
    }
}
