/*
 * Lays child views out in a row-major grid and draws thin grey divider bars over it. init sets the
 * column count, the spacing and a placement cursor at (x, 0), and it must run before setItems or
 * addItem. Both placement methods put a view at the cursor and then move the cursor right or wrap
 * it to the next row. They share nextX and nextY, so items placed later continue from where the
 * last placement stopped.
 */
package eldorado.mobile.wallet.menu.view;

import eldorado.mobile.wallet.Define;
import eldorado.mobile.wallet.MainController;

import java.util.ArrayList;

public class GridView extends View {

    public int row;
    public int col;

    public ArrayList<View> itemList;
    public ArrayList<RectView> lineList;

    public int itemWidth;
    public int itemHeight;

    public int margin;

    public float nextX;
    public float nextY;


    public GridView(float _x, float _y, int _width, int _height , MainController _mainController) {
        super(-1, _x, _y, _width, _height, _mainController);

    }

    public GridView(String _imgPath, float _x, float _y, int _width, int _height , MainController _mainController) {
        super(_imgPath, _x, _y, _width, _height, _mainController);
    }

    public void init(int _row, int _col, int _margin) {
        row = _row;
        col = _col;
        margin = _margin;

        itemList = new ArrayList<>();


        nextX = x;
        nextY = 0;

        // Every cell is square, with both sides equal to Define.virtualCenterX.
        itemWidth = (int) Define.virtualCenterX;
        itemHeight = itemWidth;

    }


    /**
     * Keeps the passed list itself as itemList and places each view from the current cursor. With
     * col 2, item 0 goes at (x, 0), item 1 at item 0's right edge, and item 2 wraps to x at item
     * 1's bottom. col must be nonzero, or the modulo throws.
     */
    public void setItems(ArrayList<View> _list) {
        itemList = _list;
        for(int i =0 ; i<_list.size(); i++) {
            View view = _list.get(i);

            view.setPosition(nextX, nextY);
            addView(view);
            if((i+1) % col == 0) {
                nextX = x;
                nextY = view.bottom;
            } else {
                nextX = view.right;
                nextY = view.y;
            }
        }

        createLine();

    }


    /**
     * Draws a fixed cross through the centre plus a bar along the bottom edge, whatever row and
     * col are. Each bar is margin thick and centred on its coordinate by subtracting margin/2.
     */
    public void createLine() {

        int tempWidth = virtualWidth;
        int tempHeight = virtualHeight;

        RectView lineVer = new RectView(virtualWidth/2 - margin/2, 0, margin, tempHeight, mainController);
        lineVer.setColor("#dadada");
        addView(lineVer);

        RectView lineHor = new RectView(0, virtualHeight/2 - margin/2, tempWidth, margin, mainController);
        lineHor.setColor("#dadada");
        addView(lineHor);

        RectView bottomHor = new RectView(0, virtualHeight - margin/2, tempWidth, margin, mainController);
        bottomHor.setColor("#dadada");
        addView(bottomHor);
    }

    public void addItem(View _view) {
        addView(_view);
        _view.setPosition(nextX, nextY);

        itemList.add(_view);
        // The list size after the add serves as the 1-based index, so the wrapping matches
        // setItems.
        if(itemList.size() % col == 0) {
            nextX = x;
            nextY = _view.bottom;
        } else {
            nextX = _view.right;
            nextY = _view.y;
        }
    }


    /**
     * Draws a vertical bar margin wide, centred on tempX; createHor does the same horizontally
     * around tempY.
     */
    public void createVer(float tempX, float tempY,int tempHeight) {
        float posX = tempX - margin/2;
        float posY = tempY;
        int width = margin;
        int height = tempHeight;

        RectView lineVer = new RectView(posX, posY, width, height, mainController);
        lineVer.setColor("#dadada");
        addView(lineVer);
    }


    public void createHor(float tempX, float tempY,int tempWidth) {
        float posX = tempX;
        float posY = tempY - margin/2;
        int width = tempWidth;
        int height = margin;

        RectView lineHor = new RectView(posX, posY, width, height, mainController);
        lineHor.setColor("#dadada");
        addView(lineHor);
    }

}
