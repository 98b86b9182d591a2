/*
 * Drives the GL surface for the whole app. On surface change it fixes a global scale from the real
 * width and builds a projection-view matrix in which one world unit equals one pixel on the z=0
 * plane. It then arms a one-shot action that calls mainController.init on the GL thread. Each
 * frame waits for MainController.bCompleteInit, clears the screen, and passes the combined matrix
 * to mainController.render. It then sleeps so that a frame takes at least Define.DRAW_DELAY
 * milliseconds. Camera, colour and size values are static so that other classes can read or change
 * them.
 */
package eldorado.mobile.wallet.gl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import eldorado.mobile.wallet.Act;
import eldorado.mobile.wallet.Define;
import eldorado.mobile.wallet.MainActivity;
import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.menu.view.View;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MainGLRenderer implements GLSurfaceView.Renderer {

    private static final String TAG = "MainGLRenderer";
    public MainController mainController;
    MainActivity mActivity;
    Context mContext;
    View mView;

    /**
     * Scratch buffers reused on every calMatrix call; only mMtrxProjectionAndView is handed to
     * rendering.
     */
    private final float[] mMtrxProjection = new float[16];
    private final float[] mMtrxView = new float[16];
    private final float[] mMtrxProjectionAndView = new float[16];

    /**
     * Replaced in calScreenScale by scaleX * 1000 before the first matrix is built, so this start
     * value only matters if that step is skipped.
     */
    public static float cameraZ = -500.0f;
    public static float cameraX = 0.0f;
    public static float cameraY = 0.0f;

    public static float frustumVal = 2.0f;

    /**
     * Read each frame as the clear colour, so changes take effect without touching GL state
     * directly.
     */
    public static float bgR = 1.0f;
    public static float bgG = 1.0f;
    public static float bgB = 1.0f;

    // Runs once on the first frame after the surface has been set up.
    public Act firstAct;
    /**
     * Set by onSurfaceCreated and cleared after firstAct runs, so init runs once for each new GL
     * surface even if onSurfaceChanged fires again.
     */
    public static boolean firstCreated;

    /**
     * Last surface size in pixels, updated on every surface change, unlike the Define values,
     * which keep their first size.
     */
    public static float frustumWidth;
    public static float frustumHeight;
    public static float lookX, lookY, lookZ;

    public static int actCnt;

    public MainGLRenderer(MainController mainController) {
        this.mainController = mainController;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.i(TAG, "onSurfaceCreated");
        firstCreated = true;
    }

    /**
     * calScreenScale must come before calMatrix, because calMatrix reads the cameraZ that
     * calScreenScale sets.
     */
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        Log.i(TAG, "onSurfaceChanged");
        calScreenScale(width, height);
        frustumWidth = width;
        frustumHeight = height;

        GLES20.glViewport(0, 0, width, height);
        calMatrix(width, height);

        // mainController can be used at this point
        firstAct = new Act() {
            @Override
            public void run() {
                super.run();
                // Runs on the GL thread inside onDrawFrame, so init can create GL objects.
                mainController.init();
            }
        };
    }

    /**
     * Puts the eye at the screen centre, looking straight down -z, with a frustum sized so the z=0
     * plane spans exactly width by height units.
     */
    public void calMatrix(int width, int height) {
        // Only the distance matters; a negative cameraZ would otherwise flip the frustum.
        float cameraZAbs = cameraZ < 0 ? cameraZ * -1.0f : cameraZ;

        // Integer division, so an odd width such as 1081 gives 540.
        float xAdj = width / 2;
        float yAdj = height / 2;
        float left = -xAdj / cameraZAbs;
        float right = xAdj / cameraZAbs;
        // Bottom is positive and top negative, so larger world y appears lower on screen and (0,0)
        // lands at the top-left corner.
        float bottom = yAdj / cameraZAbs;
        float top = -yAdj / cameraZAbs;

        float nearVal = 1.0f;
        // Near is 1 and far is twice the eye distance, so the z=0 plane at distance cameraZAbs
        // sits inside the depth range.
        float farVal = cameraZAbs * 2.0f;

        float centerX = xAdj;
        float centerY = yAdj;
        float centerZ = 0.0f;

        // With a width of 1080 and a cameraZAbs of 1500, left/right are ±0.36 at the near plane,
        // which widens to ±540 at distance 1500. That is the half-width, so one unit is one pixel.
        float eyeX = xAdj;
        float eyeY = yAdj;
        float eyeZ = cameraZAbs;

        float upX = 0.0f, upY = 1.0f, upZ = 0.0f;
        Matrix.setIdentityM(mMtrxProjection, 0);
        Matrix.setIdentityM(mMtrxView, 0);
        Matrix.setIdentityM(mMtrxProjectionAndView,0);

        Matrix.frustumM(mMtrxProjection, 0, left, right, bottom, top, nearVal, farVal);
        Matrix.setLookAtM(mMtrxView, 0, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
        // Projection times view, the order that GL column vectors need.
        Matrix.multiplyMM(mMtrxProjectionAndView, 0, mMtrxProjection, 0, mMtrxView, 0);
    }

    /**
     * Scale comes from width alone, so both axes share it and the virtual layout keeps its aspect
     * ratio. A tall screen shows extra virtual height instead of stretching.
     */
    public void calScreenScale(float width, float height) {
        Log.i(TAG, "screen size " + width + " : " + height);

        // Computed once per process; later surface changes, such as rotation, keep the first scale
        // and Define sizes.
        if (Define.scaleX != 0) return;

        // For example, a width of 1080 over a virtual width of 720 gives 1.5, and cameraZ becomes
        // 1500.
        float scaleX = (width / Define.virtualWidth);
        float scaleY = scaleX;

        Define.scaleX = scaleX;
        Define.scaleY = scaleY;

        Define.surfaceWidth = width;
        Define.surfaceHeight = height;

        Define.deviceWidthHalf = width/2.0f;
        Define.deviceHeightHalf = height/2.0f;

        cameraZ = Define.scaleX * 1000.0f;
    }

    /**
     * Runs on the GL thread for every frame, as the surface view renders continuously.
     */
    public void onDrawFrame(GL10 unused) {
        // Also waits for MainActivity.createViewDelay, so init may slip past the first frames
        // until the activity allows it.
        if (firstCreated && firstAct != null && MainActivity.createViewDelay) {
            firstAct.run();
            firstAct = null;
            firstCreated = false;
        }

        // Nothing is cleared or drawn until init finishes, leaving earlier surface contents on
        // screen.
        if (MainController.bCompleteInit == false) return;

        long startTime = System.currentTimeMillis();

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Sets the colour for the next glClear, so a colour change appears one frame later.
        GLES20.glClearColor(bgR, bgG, bgB, 0.0f);
        mainController.render(mMtrxProjectionAndView);

        long currentTime = System.currentTimeMillis();
        // For example, a DRAW_DELAY of 33 and a 10 ms render give a 23 ms sleep; a slow frame
        // clamps to 0 and does not sleep.
        long value = Define.DRAW_DELAY - (currentTime - startTime);
        if (value < 0)
            value = 0;

        // Sleeping here blocks the GL thread, capping the frame rate near 1000 / DRAW_DELAY.
        try {
            Thread.sleep(value);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    /**
     * Tears down through the controller; the renderer holds no GL objects of its own.
     */
    public void destroy() {
        mainController.onDestroy();
    }
}
