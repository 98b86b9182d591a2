/*
 * Keeps a stack of touchable-view lists, one per layer. push adds a layer on top, and pop and peek
 * return the top list or null when the stack is empty.
 */
package eldorado.mobile.wallet.menu;

import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.menu.view.View;

import java.util.ArrayList;

/**
 * 메뉴가 전환 될 때 메뉴에 있는 뷰들은 터치가 되어서는 안된다.
 * 따라서 그것을 관리하는 매니저가 필요하다.
 */

public class TouchManager {

    public MainController mainController;
    /**
     * Stays null until init runs, so init must come before any push, pop or peek call.
     */
    public ArrayList<ArrayList<View>> layerStack;

    public TouchManager(MainController mainController) {
        this.mainController = mainController;
    }

    public void init() {
        this.layerStack = new ArrayList<ArrayList<View>>();
    }

    public void push(ArrayList<View> touches) {
        this.layerStack.add(touches);
    }

    public ArrayList<View> pop() {
        ArrayList<View> touches = null;

        if( this.layerStack.isEmpty() == false ) {
            touches = this.layerStack.remove(this.layerStack.size() - 1);
        }

        return touches;
    }

    public ArrayList<View> peek() {
        ArrayList<View> touches = null;

        if( this.layerStack.isEmpty() == false ) {
            touches = this.layerStack.get(this.layerStack.size() - 1);
        }

        return touches;
    }
}
