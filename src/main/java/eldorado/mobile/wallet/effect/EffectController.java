/*
 * Runs a set of sprite animations on top of a menu. addEffect resets a sprite, keeps it in
 * effectList and adds it to the menu's draw list. update advances every sprite one step, and check
 * takes finished ones out of both lists before queuing their post actions. finishList is scratch
 * space that check refills and clears on each call.
 */
package eldorado.mobile.wallet.effect;

import eldorado.mobile.wallet.MainActivity;
import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.menu.Menu;

import java.util.ArrayList;

public class EffectController
{
    public MainController          mainController;
    public Menu                    menu;
    public ArrayList<SpriteView>  effectList;
    public ArrayList<SpriteView>  finishList;
    public MainActivity            activity;

    /**
     * Lists are created here as well as in init, so addEffect works before init; sprites added
     * then are tracked but not drawn, since menu is still null.
     */
    public EffectController(MainController mainController)
    {
        this.mainController = mainController;
        effectList = new ArrayList<SpriteView>();
        finishList = new ArrayList<SpriteView>();
    }

    public void init(Menu menu)
    {
        this.menu = menu;
        this.activity = mainController.activity;

        effectList = new ArrayList<SpriteView>();
        finishList = new ArrayList<SpriteView>();
    }

    public void addEffect(SpriteView sprite)
    {
        sprite.initSprite();
        effectList.add(sprite);

        if( menu != null)
        {
            menu.addDraw(sprite);
        }
    }

    public boolean  contains(SpriteView sprite)
    {
        return effectList.contains(sprite);
    }

    /**
     * Unlike check and destroy, this uses menu without a null test, so init must have been given a
     * non-null menu first.
     */
    public void     removeAll(ArrayList<SpriteView> list)
    {
        effectList.removeAll( list);
        menu.drawList.removeAll(list);
    }

    public void    update()
    {
        for( int i = 0 ; i < effectList.size() ; i++ )
        {
            SpriteView  spriteView = effectList.get(i);
            spriteView.sprite();
        }
    }

    public void    check()
    {
        for( int i = 0 ; i < effectList.size() ; i++ )
        {
            SpriteView spriteView = effectList.get(i);
            if( spriteView.isFinish() )
            {
                finishList.add(spriteView);
            }
        }

        if( menu != null )
        {
            menu.drawList.removeAll(finishList);
        }
        effectList.removeAll(finishList);

        for( int i = 0 ; i < finishList.size() ; i++ )
        {
            SpriteView  spriteView = finishList.get(i);
            spriteView.runPostAct();
        }

        finishList.clear();
    }

    public void    destroy()
    {
        if( menu != null )
            menu.drawList.removeAll(effectList);
        effectList.clear();
        finishList.clear();
        // With menu cleared, later addEffect calls still track sprites but no longer draw them.
        menu = null;
    }
}
