/*
 * Manages GL texture names for packaged images and for runtime textures. init scans each subfolder
 * of assets/image, records its file list and gives each file name a number. It then adds a pool of
 * two extra numbers for runtime use. bindMenu uploads a folder's images under their numbers and
 * deleteMenu deletes them again, so a folder can be reloaded at the same numbers. Runtime numbers
 * are lent through getDynamicHandle and returned through deleteDynamicHandle, and the pool doubles
 * when none is free.
 */
package eldorado.mobile.wallet.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import eldorado.mobile.wallet.MainActivity;
import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.utility.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Assigns texture names by counting instead of glGenTextures. Each asset under image/ gets a fixed
 * number from 1 upward, and dynamic handles continue after the last one.
 */
public class TextureManager {

    /**
     * GL 관련 Context 객체
     **/
    public Context context;
    public MainController mainController;
    public MainActivity activity;
    /**
     * Keyed by file name alone, so a name present in two folders keeps the later number, though
     * both folders advance the count.
     */
    public static HashMap<String, Integer> handleMap;

    /**
     * Subfolder names under image, in the order the asset manager listed them.
     */
    public String[] dirNameArr;
    /**
     * Runtime pool; an entry with enable set is free to lend.
     */
    public ArrayList<DynamicHandle> dHandles;
    /**
     * Next number for a packaged image; after the scan, the first number past them.
     */
    public static int hCntMenu;
    public static int hCntDynamicStart;
    /**
     * Static and set from hCntMenu only while still 0, so later init calls keep counting upward.
     */
    public static int hCntDynamicCur;
    /**
     * Folder name to its file list, used to rebuild full asset paths.
     */
    public HashMap<String, String[]> menuImgMap;

    /**
     * Takes context from the controller's activity, so the controller must already have one.
     */
    public TextureManager(MainController mainController) {
        this.mainController = mainController;
        this.activity = mainController.activity;
        this.context = activity;
    }

    /**
     * Must run before any bind or lookup, as it builds every map and list.
     */
    public void init() {
        menuImgMap = new HashMap<String, String[]>();
        handleMap = new HashMap<String, Integer>();
        dHandles = new ArrayList<DynamicHandle>();
        // 0 is GL's default texture, which can't be deleted, so numbering starts at 1.
        hCntMenu = 1;
        // Folder scanning must finish before the pool starts, since the pool starts after the last
        // image number.
        createHandleMenu();
        // For example, 3 images take 1 to 3, so this pool gets 4 and 5.
        createHandleDynamic(2);
    }

    /**
     * For example, path "btn_" with cnt 3 looks up btn_1.png to btn_3.png. A missing name fails
     * unboxing with a NullPointerException.
     */
    public int[] getHandles(String path, int cnt) {
        int[] handles = new int[cnt];
        // Looked up by file name only, so path must not include the folder.
        for(int i = 0; i< cnt; i++) handles[i] = handleMap.get(path + (i + 1) +".png");
        return handles;
    }

    /**
     * Uploads every packaged image; the decoded bitmaps are recycled one by one.
     */
    public void bindMenus() {
        for(int i = 0; i < dirNameArr.length; i++) {
            String dirPath = dirNameArr[i];
            String[] imgNames = menuImgMap.get(dirPath);
            for(int j = 0; j < imgNames.length; j++) {
                String imgName = imgNames[j];
                int handle = handleMap.get(imgName);
                // Full asset path rebuilt from the folder and file name.
                Bitmap bitmap = ImageLoader.getAssetImage(context, "image/" + dirPath + "/" + imgName);
                bindTexture(handle, bitmap);
            }
        }
    }

    /**
     * Uploads one folder's images under their fixed numbers; an unknown folder does nothing.
     */
    public void bindMenu(String dirPath) {
        String[] imgNames = menuImgMap.get(dirPath);
        if(imgNames == null) return;
        for(int j = 0; j < imgNames.length; j++) {
            String imgName = imgNames[j];
            int handle = handleMap.get(imgName);
            Bitmap bitmap = ImageLoader.getAssetImage(context, "image/" + dirPath + "/" + imgName);
            bindTexture(handle, bitmap);
        }
    }

    /**
     * Deletes the GL textures but keeps the numbers in handleMap, so bindMenu can restore the same
     * folder later.
     */
    public void deleteMenu(String dirPath) {
        String[] imgNames = menuImgMap.get(dirPath);
        ArrayList<Integer> handles = new ArrayList<Integer>();
        if(imgNames == null) return;
        for(int j = 0; j < imgNames.length; j++) {
            String imgName = imgNames[j];
            int handle = handleMap.get(imgName);
            handles.add(handle);
        }
        // Only textures are deleted here, so the file list stays in menuImgMap.
        deleteHandles(handles);
    }

    /**
     * Uses the number directly as the texture name, which GLES2 accepts without glGenTextures. The
     * bitmap is recycled, so callers must not reuse it.
     */
    public int bindTexture(int handle, Bitmap bitmap) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handle);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE );
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE );
        // Mipmap level 0 only, which matches the linear min filter that needs no mipmaps.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // Frees the pixel memory once the image is in GL.
        bitmap.recycle();
        return handle;
    }

    /**
     * Numbers folders in listing order, so image numbers follow the asset listing.
     */
    public void createHandleMenu() {
        dirNameArr = null;
        try {
            dirNameArr = context.getAssets().list("image");
        } catch (IOException e) {
            e.printStackTrace();
        }

        for(int i = 0; i < dirNameArr.length; i++) {
            createHandle("image/" + dirNameArr[i]);
        }
    }

    /**
     * Stores the file list under the folder name without the image/ prefix, matching what bindMenu
     * expects.
     */
    public void createHandle(String dirPath) {
        String[] contents = null;
        try {
            contents = context.getAssets().list(dirPath);
            // Only the first image/ is removed.
            String key = dirPath.replace("image/", "");
            menuImgMap.put(key, contents);
        } catch (IOException e) {
            e.printStackTrace();
        }
        for(int i = 0; i< contents.length; i++) {
            String imgName = contents[i];
            // E.g. 3 files in the first folder get 1, 2 and 3, and the next folder starts at 4.
            handleMap.put(imgName, hCntMenu);
            hCntMenu++;
        }
    }

    /**
     * cnt is the desired pool total, not how many to add, so a total at or below the current size
     * adds nothing.
     */
    public void createHandleDynamic(int cnt) {
        // The first call continues numbering right after the packaged images.
        if(hCntDynamicCur == 0) hCntDynamicCur = hCntMenu;
        cnt = cnt - dHandles.size();
        // 핸들 500개가 생성되어 있을 경우
        // 1000개를 생성하려할 경우 500 -500 = 500개 다시 생성
        for(int i = 0; i< cnt; i++) {
            DynamicHandle dHandle = new DynamicHandle(hCntDynamicCur);
            dHandles.add(dHandle);
            hCntDynamicCur++;
        }
    }

    /**
     * Lends the first free number, marks it taken and registers it with the controller before
     * returning.
     */
    public DynamicHandle getDynamicHandle() {
        DynamicHandle handle = null;

        // 핸들을 생성한 후 비활성화 관리한다
        // enable = true의 핸들을 찾는다
        for(int i = 0; i< dHandles.size(); i++) {

            if(dHandles.get(i).isEnable() == true) {
                handle = dHandles.get(i);
                handle.setEnable(false);
                mainController.addDynamicHandle(handle);
                break;
            }

        }

        // 끝까지 돌려도 true가 없으면 핸들 수를 두 배로 늘려 다시 찾는다
        if(handle == null){
            // For example, 2 taken entries lead to a target of 4, which adds 2; the recursive call
            // then lends the first new one.
            createHandleDynamic(dHandles.size() * 2);
            handle = getDynamicHandle();
        }


        return handle;
    }

    /**
     * Returns a lent number to the pool and deletes its texture; a number not in the pool is
     * ignored.
     */
    public void deleteDynamicHandle(int handle) {
        for(int i = 0; i< dHandles.size(); i++) {
            DynamicHandle dHandle = dHandles.get(i);
            if(dHandle.handle == handle) {
                dHandle.setEnable(true);
                // Only the texture is deleted; the number stays in the pool for reuse.
                deleteHandle(handle);
                break;
            }
        }
    }

    /**
     * Wraps one name in the array form glDeleteTextures needs.
     */
    public void deleteHandle(int textureHandle) {
        int[] handle = { textureHandle };
        GLES20.glDeleteTextures(handle.length, handle, 0);
    }

    /**
     * Copies into an int array for one batched delete.
     */
    public void deleteHandles(ArrayList<Integer> handles) {
        int[] textures = new int[handles.size()];
        for(int k = 0; k < handles.size(); k++) textures[k] = handles.get(k);
        GLES20.glDeleteTextures(textures.length, textures, 0);
    }

    /**
     * Deletes packaged and runtime textures but keeps the maps and pool, so their numbers can be
     * bound again later.
     */
    public void destroy() {
        deleteMenuTex();
        deleteDynamicTex();
    }

    /**
     * Nothing happens if init never ran.
     */
    public void deleteMenuTex() {
        if(handleMap == null) return;
        // A number is deleted once for each map entry that holds it.
        Object[] handleValues = handleMap.values().toArray();
        int[] handles = new int[handleValues.length];
        for(int i = 0; i < handleValues.length; i++) handles[i] = (Integer)handleValues[i];
        GLES20.glDeleteTextures(handles.length, handles, 0);
    }

    /**
     * Frees every pool entry as well as deleting its texture.
     */
    public void deleteDynamicTex() {
        if(dHandles == null) return;
        int[] handles = new int[this.dHandles.size()];
        for(int i = 0; i < handles.length; i++) {
            handles[i] = this.dHandles.get(i).handle;
            this.dHandles.get(i).setEnable(true);
        }
        GLES20.glDeleteTextures(handles.length, handles, 0);
    }

    /**
     * Same as deleteDynamicTex, but only for the given entries, which are marked free again.
     */
    public void deleteDynamicHandles(ArrayList<DynamicHandle> handles) {
        int[] textures = new int[handles.size()];
        for(int k = 0; k < textures.length; k++) {
            textures[k] = handles.get(k).handle;
            handles.get(k).setEnable(true);
        }
        GLES20.glDeleteTextures(textures.length, textures, 0);
    }
}
