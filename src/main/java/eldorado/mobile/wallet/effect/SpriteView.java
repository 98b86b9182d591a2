/*
 * Frame animation that steps through an array of image handles, one step per call to sprite(). An
 * optional delay holds each frame for several calls, and a loop count replays the sequence before
 * it is marked finished. When finished, EffectController calls runPostAct, which queues the stored
 * action on the menu controller instead of running it at once.
 */
package eldorado.mobile.wallet.effect;

import eldorado.mobile.wallet.Act;
import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.menu.view.View;

public class SpriteView extends View
{
    public EffectController    effectController;
    public Act                 postAct;

    public int                 handles[];
    public int                 frameIDX = 0;
    public Boolean             isFinish = false;

    public int                 delayCnt = 0;
    public int                 delayMax = 0;
    public Boolean             delay = false;

    public int                 loopCnt; // 루프회수
    public int                 loopMax; // 루프최대횟수

    public SpriteView(int[] handles, float x, float y, int width, int height, MainController mainController)
    {
        // handles must hold at least one entry, since the first one becomes the initial image.
        super(handles[0], x, y, width, height, mainController);
        setHandles( handles );
        frameIDX = 0;
    }

    /**
     * Does not reset loopCnt, so a sprite re-added after finishing plays only one pass.
     */
    public void initSprite()
    {
        frameIDX = 0;
        isFinish = false;
    }

    public void setPostAct(Act postAct)
    {
        this.postAct = postAct;
    }

    public void runPostAct()
    {
        if( this.postAct != null )
        {
            mainController.menuController.addEvent( this.postAct );
        }
    }

    /**
     * Gives loopMax + 1 passes in total: with three frames and setLoop(1), frames 0–2 play,
     * frameIDX is reset to 0 with loopCnt 0, frames 0–2 play again, then the next call finishes.
     */
    public void setLoop( int loopMax )
    {
        this.loopMax = loopMax;
        this.loopCnt = loopMax;
    }

    public boolean sprite()
    {
        // frameIDX past the end means the last frame was shown on an earlier call, so a replay or
        // the finish is decided here.
        if( frameIDX >= handles.length )
        {
            isFinish = false;

            if( loopCnt > 0 )
            {
                frameIDX = 0;
                loopCnt = loopCnt - 1;
            }
            else
            {
                isFinish = true;
            }
        }

        if( isFinish )
        {
            return true;
        }

        if( frameIDX >= handles.length )
            frameIDX = 0;

        // With setDelayCnt(2), two calls just count down and a third shows the next frame and
        // reloads the counter, so every frame, the first included, lasts three calls.
        if( delay )
        {
            if (delayCnt > 0)
            {
                delayCnt--;
                return isFinish;
            } else
            {
                delayCnt = delayMax;
            }
        }

        // After finishing, frameIDX stays past the end and curHandle keeps the last frame.
        this.curHandle = this.handles[frameIDX];
        frameIDX++;

        return isFinish;
    }

    public void setDelayCnt( int delayCnt )
    {
        this.delay = true;
        this.delayMax = delayCnt;
        this.delayCnt = delayCnt;
    }


    public boolean    isFinish()
    {
        return this.isFinish;
    }

    public void setHandles(int[] handles)
    {
        this.handles = handles;
    }
}
