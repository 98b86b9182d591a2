package eldorado.mobile.wallet.gl;

/**
 * One entry of TextureManager's dynamic texture-name pool. Enabled means free: a new entry starts
 * free, getDynamicHandle takes it and the delete calls free it again.
 */
public class DynamicHandle {

    public int handle;
    private boolean enable = true;

    public DynamicHandle(int handle) {
        this.handle = handle;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
