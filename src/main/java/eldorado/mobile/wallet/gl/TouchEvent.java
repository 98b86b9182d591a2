/*
 * Holds one pointer's action, position and id, and can carry more TouchEvent objects for a
 * multi-touch gesture in multiEvent. Equality compares only id, so two events from the same
 * pointer match whatever their action or position.
 */
package eldorado.mobile.wallet.gl;

import java.util.ArrayList;

public class TouchEvent {

    public int id, action;
    public float x, y;
    public ArrayList<TouchEvent> multiEvent;

    public TouchEvent(int action, float x, float y, int id){

        this.id = id;
        this.action = action;
        this.x = x;
        this.y = y;

        // multiEvent starts empty for every event, so addMulEvent never meets a null list.
        multiEvent = new ArrayList<>();
    }

    public void addMulEvent(TouchEvent te){
        multiEvent.add(te);
    }

    @Override
    public boolean equals(Object obj){
        TouchEvent te = (TouchEvent)obj;
        if(this.id == te.id) return true;
        return false;
    }

    public int getAction(){
        return action;
    }

    public float getX(){
        return x;
    }

    public float getY(){
        return y;
    }
}
