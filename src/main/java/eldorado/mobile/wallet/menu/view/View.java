/*
 * Draws one textured rectangle with OpenGL ES 2.0 and serves as the base node of a view tree whose
 * children are drawn in its coordinate space. Positions and sizes are given in virtual units and
 * turned into pixels through Define.scaleX and Define.scaleY, and the setters keep the derived
 * edges, centers and pivots in step. Each draw resets the transform matrices, rebuilds them from
 * position, pivots, scale and rotation, and chains them onto the incoming matrix. It then draws
 * the quad, then the children with that result. Touch calls swap the texture to a focus handle,
 * optionally scale the view about its center and queue Acts on the controller, while animate
 * moves, scales or rotates the view each frame from an attached Animation.
 */
package eldorado.mobile.wallet.menu.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.text.TextPaint;

import eldorado.mobile.wallet.Act;
import eldorado.mobile.wallet.Define;
import eldorado.mobile.wallet.MainActivity;
import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.animation.Animation;
import eldorado.mobile.wallet.gl.ShaderManager;
import eldorado.mobile.wallet.gl.TextureManager;
import eldorado.mobile.wallet.menu.MenuController;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

public class View {
    public MainController mainController;
    public Act act;
    public MenuController menuController;

    /**
     * Views registered through addTouch; this class only stores and returns the list.
     */
    public ArrayList<View> touchList;
    public static String TAG = "View";
    public MainActivity activity;
    public Resources resources;
    public Context context;

    /**
     * Neighbour links; the shown code only declares them.
     */
    public View aboveView, belowView, leftView, rightView;
    public float angleY;

    public float degreePx, degreePy, degreeX, degreeXPx, degreeXPy;
    public float x, y;
    /**
     * Pixel position captured at init, before any later move.
     */
    public float oriX, oriY;

    public float width = 0, height = 0;
    public float scaleX = 1, scaleY = 1, scale = 1;
    public float alpha = 1f;
    public boolean selectable = true;
    public boolean visible = true;

    public float left, top, right, bottom;
    public float oriLeft, oriTop, oriRight, oriBottom;
    public float halfWidth, halfHeight;
    public float centerX, centerY;
    /**
     * Shift of the scaled edge caused by scaling about the pivot, set by setScaleX and setScaleY.
     */
    public float scaledRelX, scaledRelY;

    public float pivotRotateX, pivotRotateY;
    public float pivotRotateMarginX, pivotRotateMarginY;
    /**
     * Absolute pixel position of the scale pivot, moved along with the view by the position
     * setters.
     */
    public float pivotScaleX, pivotScaleY;
    /**
     * Pivot offsets from x/y; the matrices use these rather than absolute pivots, so moving the
     * view keeps the pivot fixed relative to it.
     */
    public float pivotScaleMarginX, pivotScaleMarginY;
    public float prePivotScaleX, prePivotScaleY;

    /**
     * degreeZ drives the Z rotation; curDegreeY and srcDegreeY are added together for the Y
     * rotation.
     */
    public float degreeZ, curDegreeY, srcDegreeY;
    public int virtualWidth, virtualHeight;
    public float virtualX, virtualY;
    public float virtualRight, virtualBottom;
    public float virtualLeft, virtualTop;

    public float focusBorderX, focusBorderY;
    public float focusGabX = 8, focusGabY = 8;

    public int fontSize;
    public ArrayList<View> btnList = new ArrayList<>();

    public int imgHandle = -1;
    public int curHandle = -1;

    /**
     * Pixel position copied from x/y at init and not changed afterwards in this class.
     */
    public float transX, transY;
    /**
     * Per-frame transform parts, reset to identity by clearMatrix and filled by affineTrans before
     * calMatrix multiplies them.
     */
    public float[] matrixTrans = new float[16];
    public float[] matrixScale = new float[16];

    public float[] matrixRotateY = new float[16];
    public float[] matrixRotateZ = new float[16];
    public float[] matrixRotateX = new float[16];


    /**
     * Translations that move the scale or rotation pivot to the origin and back again.
     */
    float transScale[] = new float[16];
    float transScaleRestore[] = new float[16];
    float transRotate[] = new float[16];
    float transRotateRestore[] = new float[16];

    /**
     * Intermediate products of calMatrix; matrixMVP08 is the final matrix used for this quad and
     * passed to the children.
     */
    public float[] matrixMVP01 = new float[16];
    public float[] matrixMVP02 = new float[16];
    public float[] matrixMVP03 = new float[16];
    public float[] matrixMVP04 = new float[16];
    public float[] matrixMVP05 = new float[16];
    public float[] matrixMVP06 = new float[16];
    public float[] matrixMVP07 = new float[16];
    public float[] matrixMVP08 = new float[16];

    public Act touchDownAct;
    public Act touchUpAct;
    public Act focusOnAct;
    public Act focusOffAct;

    public int focusBaseHandle = -1;
    public boolean bSelectEffect = false;
    /**
     * Set when a select effect fires and cleared by checkSelectEffect after effectMax further
     * draws.
     */
    public Boolean bDrawSelect = new Boolean(false);

    public int effectStartCnt;
    public int effectMax = 1;
    public int effectEndMax = 1;
    public int effectEndCnt;
    public boolean bStartEffect = true;
    /**
     * Scale applied while touched when enableDownEffect is on, about the view's center.
     */
    public float selectEffectScale = 1.1f;
    public View parent;
    public ArrayList<View> childList = new ArrayList<>();
    public boolean bTouchExpand = false;
    private TextPaint paintTxt;
    public float textX, textY;
    public Typeface font;
    /**
     * -1 means unset; init replaces it with the pixel position only while it still holds -1.
     */
    public float absX = -1, absY = -1;
    public float textWidth;
    public float textHeight;
    public float scaledTextHeight;
    public Rect textBounds;
    public int textColor = Color.BLACK;
    public boolean enableDownEffect = false;
    public ArrayList<Act> downList = new ArrayList<>();
    public boolean bKeepFocus = false;
    /**
     * Scale saved on touch down so touch up and the select effect can restore it.
     */
    public float preScale = 1;
    public int vertexShader=-1;
    public int fragmentShader=-1;
    public Animation animation;
    public Boolean bAni = false;

    public ShortBuffer mDrawListBuffer;
    public FloatBuffer mUvBuffer;
    public float mUvs[] = new float[8];
    /**
     * Two triangles, 0-1-2 and 0-2-3, covering the quad built in setupBuffer.
     */
    public short mIndices[] = new short[]{0, 1, 2, 0, 2, 3};

    public ShaderManager shaderManager;
    public TextureManager textureManager;
    public int curProgram;
    public int programAlphaHandle = -1;

    public FloatBuffer mVertexBuffer;
    public int mPositionHandle;
    public int mSamplerLoc;
    /**
     * Bytes per vertex: three floats of four bytes each.
     */
    public final int vertexStride = 12;
    public static final int COORDS_PER_VERTEX = 3;
    public float[] mVertices = new float[12];
    public int mTexCoordLoc;
    public int mtrxhandle;
    public FloatBuffer focusUvBuffer;
    public float focusX;
    public float focusY;
    public ShortBuffer focusDrawBuffer;
    public FloatBuffer focusVertexBuffer;

    public View(int handle, float virtualX, float virtualY,
                int virtualWidth, int virtualHeight, MainController mainController) {
        init(handle, virtualX, virtualY, virtualWidth, virtualHeight, mainController);
    }

    public View(String handleName, float virtualX, float virtualY,
                int virtualWidth, int virtualHeight, MainController mainController) {
        // Resolves the texture name through the static TextureManager map before delegating to the
        // handle constructor.
        this(TextureManager.handleMap.get(handleName), virtualX, virtualY, virtualWidth, virtualHeight, mainController);

    }

    /**
     * Looks up each name in the texture manager's map and returns the handles in the same order as
     * the names.
     */
    public int[] parseHandles(String[] handleNames) {
        int[] handles = new int[handleNames.length];
        for (int i = 0; i < handles.length; i++) {
            handles[i] = textureManager.handleMap.get(handleNames[i]);
        }
        return handles;
    }

    /**
     * Stores controller references and shader handles, derives pixel geometry from virtual
     * geometry, and builds the buffers last. setShaderProgram needs shaderManager set first, and
     * setHandle needs width and height, so the order of the steps matters.
     */
    public void init(int imgHandle, float virtualX, float virtualY,
                     int virtualWidth, int virtualHeight, MainController mainController
    ) {
        this.mainController = mainController;
        this.activity = mainController.activity;
        this.context = activity;
        this.resources = mainController.resources;
        touchList = new ArrayList<>();

        this.menuController = mainController.menuController;
        this.textureManager = mainController.textureManager;
        this.shaderManager = mainController.shaderManager;
        setShaderProgram();

        this.virtualX = virtualX;
        this.virtualY = virtualY;
        this.virtualWidth = virtualWidth;
        this.virtualHeight = virtualHeight;

        // Virtual units times the global scale give pixels, for example virtualX 100 with
        // Define.scaleX 1.5 gives x 150.
        this.x = this.virtualX * Define.scaleX;
        this.y = this.virtualY * Define.scaleY;
        this.oriX = this.x;
        this.oriY = this.y;
        this.transX = this.x;
        this.transY = this.y;

        if (this.absX == -1) this.absX = this.x;
        if (this.absY == -1) this.absY = this.y;

        this.width = Define.scaleX * virtualWidth;
        this.height = Define.scaleY * virtualHeight;

        this.oriWidth = this.width;
        this.oriHeight = this.height;

        this.halfWidth = this.width / 2;
        this.halfHeight = this.height / 2;

        this.centerX = this.x + this.halfWidth;
        this.centerY = this.y + this.halfHeight;

        this.left = this.x;
        this.right = this.x + this.width;
        this.top = this.y;
        this.bottom = this.y + this.height;

        this.virtualLeft = virtualX;
        this.virtualTop = virtualY;
        this.virtualRight = virtualX + virtualWidth;
        this.virtualBottom = virtualY + virtualHeight;

        this.oriLeft = this.left;
        this.oriRight = this.right;
        this.oriTop = this.top;
        this.oriBottom = this.bottom;

        // Scaling defaults to the top-left corner, so margins are 0 and the view grows right and
        // down; rotation defaults to the center.
        setScalePivot(this.left, this.top);
        setRotatePivot(this.centerX, this.centerY);

        paintTxt = new TextPaint();
        textColor = Color.WHITE;

        // Also builds the vertex, index and UV buffers from the size just computed.
        setHandle(imgHandle);
    }

    public float oriWidth, oriHeight;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setFocusBase(int handle) {
        this.focusBaseHandle = handle;
    }

    public void setOnFocusAct(Act act) {
        this.focusOnAct = act;
    }

    public void setOffFocusAct(Act act) {
        this.focusOffAct = act;
    }

    public void setExpandTouch(boolean bExpand) {
        this.bTouchExpand = bExpand;
    }

    public void setOnTouchDown(Act act) {
        this.touchDownAct = act;
    }

    public void setOnTouchUp(Act act) {
        this.touchUpAct = act;
    }

    /**
     * The base image and the handle being drawn start out equal; touch handling later swaps
     * curHandle.
     */
    public void setHandle(int imgHandle) {
        this.imgHandle = imgHandle;
        this.curHandle = imgHandle;
        setupBuffer();
    }

    public void setHandle(String handleName) {
        this.setHandle(textureManager.handleMap.get(handleName));
    }


    /**
     * Fills the quad in local pixels, corners (0,0), (0,h), (w,h), (w,0), with UVs from (0,0) to
     * (1,1) in the same order. Direct buffers in native byte order are allocated on the first call
     * only, and each later call overwrites them from position 0 and rewinds so GL reads from the
     * start.
     */
    public void setupBuffer() {
        mVertices[0] = 0;
        mVertices[1] = 0;
        mVertices[2] = 0;

        mVertices[3] = 0;
        mVertices[4] = height;
        mVertices[5] = 0;

        mVertices[6] = width;
        mVertices[7] = height;
        mVertices[8] = 0;

        mVertices[9] = width;
        mVertices[10] = 0;
        mVertices[11] = 0;


        mIndices[0] = 0;
        mIndices[1] = 1;
        mIndices[2] = 2;
        mIndices[3] = 0;
        mIndices[4] = 2;
        mIndices[5] = 3;

        if (mVertexBuffer == null) {
            ByteBuffer bb = ByteBuffer.allocateDirect(
                    mVertices.length * 4);
            bb.order(ByteOrder.nativeOrder());
            mVertexBuffer = bb.asFloatBuffer();
        }

        mVertexBuffer.put(mVertices);
        mVertexBuffer.position(0);

        if (mDrawListBuffer == null) {
            ByteBuffer dlb = ByteBuffer.allocateDirect(
                    mIndices.length * 2);
            dlb.order(ByteOrder.nativeOrder());
            mDrawListBuffer = dlb.asShortBuffer();
        }

        mDrawListBuffer.put(mIndices);
        mDrawListBuffer.position(0);

        mUvs[0] = 0.0f;
        mUvs[1] = 0.0f;

        mUvs[2] = 0.0f;
        mUvs[3] = 1.0f;

        mUvs[4] = 1.0f;
        mUvs[5] = 1.0f;

        mUvs[6] = 1.0f;
        mUvs[7] = 0.0f;


        if (mUvBuffer == null) {
            ByteBuffer bb = ByteBuffer.allocateDirect(
                    mUvs.length * 4);
            bb.order(ByteOrder.nativeOrder());
            mUvBuffer = bb.asFloatBuffer();
        }

        mUvBuffer.put(mUvs);
        mUvBuffer.position(0);
    }

    /**
     * Sizes are in pixels; each setter also rebuilds the vertex buffer.
     */
    public void setSize(int w, int h) {
        setWidth(w);
        setHeight(h);
    }

    /**
     * Converts virtual units to pixels, truncating to whole pixels.
     */
    public void setVirtualSize(int w, int h) {
        setSize((int) (w * Define.scaleX), (int) (h * Define.scaleY));
    }

    public void setWidth(int w) {
        this.width = w;
        this.right = x + width;
        // Back-converts to virtual units with truncation, so width 151 at scaleX 1.5 gives
        // virtualWidth 100.
        this.virtualWidth = (int) (width / Define.scaleX);
        setupBuffer();
    }

    public void setHeight(int h) {
        this.height = h;
        this.bottom = y + height;
        this.virtualHeight = (int) (height / Define.scaleY);
        setupBuffer();
    }

    public void setPosition(float x, float y) {
        setPositionX(x);
        setPositionY(y);
    }

    public void setVirtualPosition(float virtualX, float virtualY) {
        setVirtualPositionX(virtualX);
        setVirtualPositionY(virtualY);
    }

    /**
     * Keeps the virtual edges in step and then moves the pixel position, which also drags the
     * scale pivot and focus positions.
     */
    public void setVirtualPositionX(float virtualX) {
        this.virtualX = virtualX;
        this.virtualRight = virtualX + virtualWidth;
        setPositionX(virtualX * Define.scaleX);
    }

    public void setVirtualPositionY(float virtualY) {
        this.virtualY = virtualY;
        this.virtualBottom = virtualY + virtualHeight;
        setPositionY(virtualY * Define.scaleY);
    }

    /**
     * Writes into matrices that clearMatrix has just reset; rotateM, scaleM and translateM
     * multiply in place, so skipping the reset would stack each frame's transforms onto the
     * previous ones.
     */
    public void affineTrans() {
        Matrix.rotateM(matrixRotateY, 0,
                curDegreeY + srcDegreeY, 0.0f, 1.0f, 0.0f);
        Matrix.rotateM(matrixRotateZ, 0, degreeZ, 0.0f, 0.0f, 1.0f);
        Matrix.rotateM(matrixRotateX, 0, degreeZ, 0.0f, 1.0f, 0.0f);

        Matrix.scaleM(matrixScale, 0, scaleX, scaleY, 1.0f);
        Matrix.translateM(matrixTrans, 0, x, y, 0.0f);


        // Pairs of opposite translations that bring each pivot to the origin and then return it.
        Matrix.translateM(transRotate, 0, -pivotRotateMarginX, -pivotRotateMarginY, 0.0f);
        Matrix.translateM(transRotateRestore, 0, pivotRotateMarginX, pivotRotateMarginY, 0.0f);
        Matrix.translateM(transScale, 0, -pivotScaleMarginX, -pivotScaleMarginY, 0.0f);
        Matrix.translateM(transScaleRestore, 0, pivotScaleMarginX, pivotScaleMarginY, 0.0f);

    }


    /**
     * Builds mvp × T(x,y) × T(rot pivot) × Rz × Ry × T(-rot pivot) × T(scale pivot) × S × T(-scale
     * pivot), so a vertex is scaled about the scale pivot first, then rotated about the rotation
     * pivot, then placed at x,y. For a 100x100 view scaled 1.1 about its center (margin 50), local
     * (0,0) becomes -50, then -55, then -5, so each edge grows outward by 5 pixels.
     */
    public void calMatrix(float[] mvpMatrix) {
        Matrix.multiplyMM(matrixMVP01, 0, mvpMatrix, 0, matrixTrans, 0);
        Matrix.multiplyMM(matrixMVP02, 0, matrixMVP01, 0, transRotateRestore, 0);
        Matrix.multiplyMM(matrixMVP03, 0, matrixMVP02, 0, matrixRotateZ, 0);
        Matrix.multiplyMM(matrixMVP04, 0, matrixMVP03, 0, matrixRotateY, 0);
        Matrix.multiplyMM(matrixMVP05, 0, matrixMVP04, 0, transRotate, 0);

        Matrix.multiplyMM(matrixMVP06, 0, matrixMVP05, 0, transScaleRestore, 0);
        Matrix.multiplyMM(matrixMVP07, 0, matrixMVP06, 0, matrixScale, 0);
        Matrix.multiplyMM(matrixMVP08, 0, matrixMVP07, 0, transScale, 0);
    }


    /**
     * Uses the absolute position summed over the parent chain and the unscaled size; a view that
     * only touches the surface edge still counts as inside.
     */
    public boolean checkInsideScreen() {
        float absLeft = getAbsX();
        float absTop = getAbsY();
        float absRight = absLeft + width;
        float absBottom = absTop + height;
        if (absRight < 0 || absLeft > Define.surfaceWidth || absBottom < 0 || absTop > Define.surfaceHeight)
            return false;
        return true;
    }

    /**
     * An invisible or fully off-screen view draws neither itself nor its children and returns
     * false.
     */
    public boolean draw(float[] mvpMatrix) {
        if(!visible) return visible;
        if(checkInsideScreen() == false){
            return false;
        }
        clearMatrix();
        affineTrans();
        calMatrix(mvpMatrix);
        drawImage();
        drawChild();
        checkSelectEffect();
        return true;
    }

    /**
     * Counts draws while bDrawSelect is set: with effectMax 1 the first check raises the count to
     * 1 and the next one resets it and clears the flag.
     */
    public void checkSelectEffect() {
        if (bDrawSelect) {
            if (effectStartCnt < effectMax) {
                effectStartCnt++;
            } else {
                effectStartCnt = 0;
                bDrawSelect = false;
            }
        }
    }

    public void clearMatrix() {
        Matrix.setIdentityM(matrixTrans, 0);
        Matrix.setIdentityM(matrixRotateY, 0);
        Matrix.setIdentityM(matrixRotateZ, 0);
        Matrix.setIdentityM(matrixScale, 0);
        Matrix.setIdentityM(transScale, 0);
        Matrix.setIdentityM(transScaleRestore, 0);
        Matrix.setIdentityM(transRotate, 0);
        Matrix.setIdentityM(transRotateRestore, 0);
    }

    /**
     * Children receive this view's final matrix, so their x and y are relative to this view and
     * they inherit its scale and rotation, matching how getAbsX adds parent positions.
     */
    public void drawChild() {
        for (int i = 0; i < childList.size(); i++) {
            childList.get(i).draw(matrixMVP08);
        }
    }

    public void update() {

    }

    /**
     * With curHandle -1 only the children are drawn. The blend function adds the source color
     * unmultiplied, so textures are treated as having premultiplied alpha.
     */
    public void drawImage() {
        if (curHandle == -1) return;

        GLES20.glUseProgram(curProgram);

        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        GLES20.glEnableVertexAttribArray(mPositionHandle);
        // Stride 0 tells GL the three floats of each vertex are tightly packed.
        GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX,
                GLES20.GL_FLOAT, false, 0, mVertexBuffer);

        GLES20.glEnableVertexAttribArray(mTexCoordLoc);
        GLES20.glVertexAttribPointer(mTexCoordLoc, 2, GLES20.GL_FLOAT, false,
                0, mUvBuffer);

        // Sends the matrix built by calMatrix in the current draw.
        GLES20.glUniformMatrix4fv(mtrxhandle, 1, false, matrixMVP08, 0);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, curHandle);

        GLES20.glDrawElements(
                GLES20.GL_TRIANGLES, mIndices.length,
                GLES20.GL_UNSIGNED_SHORT, mDrawListBuffer);

        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mTexCoordLoc);

    }

    public void setFocusBorder(int borderHandle) {


    }

    public void setFocusBorder(int borderHandle, float gabX, float gabY) {

    }

    public void rotateY(float degree) {
        this.curDegreeY = degree;
    }

    /**
     * Stored as an offset from the current position so the pivot follows later moves.
     */
    public void setRotatePivot(float x, float y) {
        pivotRotateMarginX = x - this.x;
        pivotRotateMarginY = y - this.y;
    }

    public void setSrcDegreeY(float srcAngleY) {
        this.srcDegreeY = srcAngleY;
    }

    public void setAbsCoord(float absX, float absY) {
        this.absX = absX;
        this.absY = absY;
    }

    public ArrayList<View> getTouchList() {
        return touchList;
    }

    public void addTouch(View view) {
        this.touchList.add(view);
    }

    /**
     * Sets the back link used by getAbsX and getAbsY before adding the child to the draw list.
     */
    public void addView(View view) {
        view.setParent(this);
        this.childList.add(view);

    }

    public void setParent(View view) {
        this.parent = view;
    }

    public void removeView(View view) {
        childList.remove(view);
    }

    public void setAct(Act act) {
        this.act = act;
    }

    /**
     * Keeps both the absolute pivot and its offset from x/y; the offset feeds the matrices and the
     * absolute value is what savePivot records.
     */
    public void setScalePivot(float x, float y) {
        pivotScaleX = x;
        pivotScaleY = y;
        pivotScaleMarginX = x - this.x;
        pivotScaleMarginY = y - this.y;
    }

    public void setScale(float scale) {
        this.scale = scale;
        setScaleX(scale);
        setScaleY(scale);
    }

    public void setScale(float scale, float px, float py) {
        this.scale = scale;
        setScalePivot(px, py);
        setScaleX(scale);
        setScaleY(scale);
    }

    /**
     * scaledRelX = margin × (1 − scale); a margin of 50 at scale 1.1 gives -5, the shift of the
     * left edge.
     */
    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
        this.scaledRelX = this.pivotScaleMarginX - this.pivotScaleMarginX * scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
        this.scaledRelY = this.pivotScaleMarginY - this.pivotScaleMarginY * scaleY;
    }

    /**
     * Moves by the difference from the old x, so the focus positions shift by the same amount; the
     * scale pivot is rebuilt from its stored offset.
     */
    public void setPositionX(float x) {
        float offset = x - this.x;
        this.x = x;
        this.left = this.x;
        this.right = this.x + this.width;
        this.centerX = this.x + (this.width / 2);
        pivotScaleX = this.x + pivotScaleMarginX;
        focusX += offset;
        focusBorderX += offset;
    }

    public void offsetTo(float x, float y) {
        offsetToX(x);
        offsetToY(y);
    }

    /**
     * Adds a relative offset, unlike setPositionX, which takes an absolute value.
     */
    public void offsetToX(float x) {
        this.x += x;
        this.left += x;
        this.right += x;
        this.centerX += x;

        this.focusX += x;
        this.pivotScaleX += x;
    }

    public void setPositionY(float y) {
        float offset = y - this.y;
        this.y = y;
        this.top = y;
        this.bottom = y + this.height;
        this.centerY = y + (this.height / 2);
        this.pivotScaleY = y + pivotScaleMarginY;
        focusY += offset;
        focusBorderY += offset;
    }

    public void offsetToY(float y) {
        this.y += y;
        this.top += y;
        this.bottom += y;
        this.centerY += y;
        this.focusY += y;
        this.pivotScaleY += y;
    }

    public void setDegreeZ(float degree) {
        this.degreeZ = degree;
    }

    public void setDegreeZ(float degree, float px, float py) {
        this.degreeZ = degree;
        this.degreePx = px;
        this.degreePy = py;
    }

    public void setEnableDownEffect(boolean enable) {
        this.enableDownEffect = enable;
    }


    /**
     * Shows the focus texture if one is set and queues touchDownAct with the touch point. With the
     * down effect it first saves the current pivot and scale, then scales to selectEffectScale
     * about the center.
     */
    public void onTouchDown(float x, float y) {
        if (focusBaseHandle != -1) {
            this.curHandle = focusBaseHandle;
        }
        if (touchDownAct != null) {
            touchDownAct.x = x;
            touchDownAct.y = y;
            mainController.addEvent(touchDownAct);
        }
        if (enableDownEffect) {
            savePivot();
            this.preScale = scale;
            setScale(selectEffectScale, centerX, centerY);
        }
    }

    /**
     * Same as onTouchDown but queues the given Act instead of touchDownAct.
     */
    public void onTouchDown(Act act, float x, float y) {
        if (focusBaseHandle != -1) {
            this.curHandle = focusBaseHandle;
        }
        if (act != null) {
            act.x = x;
            act.y = y;
            mainController.addEvent(act);
        }
        if (enableDownEffect) {
            savePivot();
            this.preScale = scale;
            setScale(selectEffectScale, centerX, centerY);
        }
    }

    public void setKeepFocus(boolean bKeep) {
        bKeepFocus = bKeep;
    }

    /**
     * Reverts a focus texture to the base image unless bKeepFocus is set; a view with no base
     * image goes back to drawing nothing. The down effect is undone by restoring the pivot and
     * scale saved on touch down.
     */
    public void onTouchUp() {
        if (imgHandle != -1) {
            if (this.curHandle == focusBaseHandle && !bKeepFocus) {
                this.curHandle = imgHandle;
            }
        } else {
            if (this.curHandle == focusBaseHandle) this.curHandle = -1;
        }
        if (touchUpAct != null) mainController.addEvent(touchUpAct);
        if (enableDownEffect) {
            this.setScalePivot(this.prePivotScaleX, this.prePivotScaleY);
            this.setScale(this.preScale);
        }
    }

    /**
     * Moving outside counts as a release. Moving inside calls onTouchDown again, which queues
     * touchDownAct on every move; the down effect is undone first, so the original scale and
     * pivot are the ones saved again.
     */
    public void onTouchMove(float x, float y) {
        if (!isTouched(x, y)) {
            this.onTouchUp();
        } else {
            if (enableDownEffect) {
                this.setScalePivot(this.prePivotScaleX, this.prePivotScaleY);
                this.setScale(this.preScale);
            }
            this.onTouchDown(x, y);
        }
    }

    /**
     * Sums x along the parent chain; a view that is its own parent is treated as a root to stop
     * endless recursion.
     */
    public float getAbsX() {
        if (parent == null || parent == this) return this.x;
        return parent.getAbsX() + x;
    }

    public float getAbsY() {
        if (parent == null || parent == this) return this.y;
        return parent.getAbsY() + y;
    }

    public float getAbsBottom() {
        return getAbsY() + height;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /**
     * The rectangle test is strict, so a touch exactly on an edge misses. Expansion adds the
     * smaller quarter of the size on every side, for example 20 pixels for a 200x80 view.
     */
    public boolean isTouched(float touchX, float touchY) {
        if (!visible) return false;
        float left = getAbsX(), top = getAbsY(), right = left + width, bottom = top + height;
        float gabX = width / 4;
        float gabY = height / 4;
        float gap = 0;
        if (this.bTouchExpand) {
            gap = Math.min(gabX, gabY);
        }
        if (left - gap < touchX && touchX < right + gap) {
            if (top - gap < touchY && touchY < bottom + gap) {
                return true;
            }
        }
        return false;
    }

    public void setSelectEffect(boolean bEffect) {
        this.bSelectEffect = bEffect;
    }

    /**
     * Invisible views and views without an Act do nothing. With the select effect on, a separate
     * restoring Act is queued and this.act is not passed to addEvent here.
     */
    public void activate() {
        if (this.act != null && visible) {
            this.act.setView(this);
            if (bSelectEffect) startSelectEffect();
            else mainController.addEvent(this.act);
        }
    }

    /**
     * Records the absolute scale pivot so the touch-up path can restore it with setScalePivot.
     */
    public void savePivot() {
        prePivotScaleX = pivotScaleX;
        prePivotScaleY = pivotScaleY;

    }

    /**
     * The queued Act runs later through the controller; it raises bDrawSelect for
     * checkSelectEffect and puts back the pivot and scale saved on touch down.
     */
    public void startSelectEffect() {
        Act act = new Act() {
            @Override
            public void run() {
                super.run();
                bDrawSelect = true;
                setScalePivot(prePivotScaleX, prePivotScaleY);
                setScale(preScale);
            }
        };
        mainController.addEvent(act);
    }

    /**
     * Copies the shared program and its attribute and uniform locations from the shader manager;
     * drawImage relies on these values.
     */
    public void setShaderProgram() {

        curProgram = shaderManager.programHandle;
        vertexShader = shaderManager.vertexShader;
        fragmentShader = shaderManager.fragmentShader;
        mPositionHandle = shaderManager.mPositionHandle;
        mTexCoordLoc = shaderManager.mTexCoordLoc;
        mtrxhandle = shaderManager.mtrxhandle;
        mSamplerLoc = shaderManager.mSamplerLoc;
    }
    /**
     * Clears any current animation first, which also moves the view back to that animation's saved
     * position, then binds the new one and registers this view for per-frame updates.
     */
    public void setAnimation(Animation animation){
        if(this.animation != null){
            clearAnimation();
        }
        this.animation = animation;
        animation.setData();
        animation.setView(this);
        mainController.animationController.addView(this);
    }
    public Animation getAnimation(){
        return animation;
    }
    public void startAni(boolean bAni){
        this.bAni = bAni;
    }
    /**
     * Does nothing until startAni(true). A startTime of -1 starts the clock on the first call.
     * Progress is linear, elapsed / duration, for example 250 ms of 500 gives 0.5, so srcX 100
     * with disX 200 places x at 200. Properties whose distance is zero are left untouched.
     */
    public void animate(){
        if(!bAni) return;
        if(animation.startTime == -1){
            animation.init();
        }
        long now = System.currentTimeMillis();
        float progress = (now - animation.startTime) * 1f / animation.duration;
        if(animation.disX != 0){
            setPositionX(animation.srcX + animation.disX * progress);
        }
        if(animation.disY != 0){
            setPositionY(animation.srcY + animation.disY * progress);
        }
        if(animation.disScale != 0){
            setScale(animation.srcScale + animation.disScale * progress);
        }
        if(animation.degreeZ != 0){
            // Rotation starts from 0 rather than from a source angle.
            setDegreeZ(animation.degreeZ * progress);
        }
        // Once endTime has passed, the repeat mode decides whether to restart, reverse or finish.
        long rest = animation.endTime - now;
        if(rest <= 0){
            checkAniMode();
        }
    }
    /**
     * ANI_MODE_INFINITY restarts the animation. ANI_MODE_REVERSE reverses it while repeatCnt is
     * above 0. Every other case ends the animation and clears it.
     */
    public void checkAniMode(){
        switch (animation.repeatMode){
            case Animation.ANI_MODE_INFINITY:
                animation.init();
                break;
            case Animation.ANI_MODE_REVERSE:
                if(animation.repeatCnt > 0) {
                    animation.reverse();
                }else{
                    onAniEnd();
                    clearAnimation();
                }
                break;
            default:
                onAniEnd();
                clearAnimation();
                break;
        }
    }
    /**
     * end() is deferred through an Act queued on menuController. The instance travels as a tag
     * because clearAnimation nulls the field right after this call.
     */
    public void onAniEnd(){
        Act aniAct = new Act(){
            @Override
            public void run() {
                super.run();
                Animation animation = (Animation) getTag("animation");
                animation.end();
            }
        };
        aniAct.putTag("animation",animation);
        menuController.addEvent(aniAct);
    }
    /**
     * Removes the view from per-frame updates, returns it to the animation's stored position and
     * resets the animation's timing before dropping the reference.
     */
    public void clearAnimation(){
        if(animation != null) {
            menuController.animationController.removeView(this);
            setPosition(animation.oriX, animation.oriY);
            animation.initTime();
            animation = null;
        }
    }

    /**
     * Releases every texture handle the view holds through the texture manager and marks each as
     * -1 so a later draw skips the image.
     */
    public void destroy() {
        if (curHandle != -1) {
            textureManager.deleteDynamicHandle(curHandle);
            curHandle = -1;
        }
        if (imgHandle != -1) {
            textureManager.deleteDynamicHandle(imgHandle);
            imgHandle = -1;
        }
        if (focusBaseHandle != -1) {
            textureManager.deleteDynamicHandle(focusBaseHandle);
            focusBaseHandle = -1;
        }
    }
}
