/*
 * A scroll container that moves a list of item views by drag gestures and keeps them sliding with
 * a decaying speed after the finger lifts. onTouch records the down point and feeds each move
 * delta to onMove, which calls the edge-clamping moveLeft, moveRight, moveUp or moveDown. On
 * release it either starts a fling by setting moveSpeed and bTouchUp, or activates the view hit at
 * both the down and up points. update, run once per frame, advances the fling while bSlide is set
 * and the halving snap while bMagnetic is set. Queued acts in eventList run only when processEvent
 * is called.
 */
package eldorado.mobile.wallet.menu.view;

import android.view.MotionEvent;

import eldorado.mobile.wallet.Act;
import eldorado.mobile.wallet.Define;
import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.gl.TouchEvent;
import eldorado.mobile.wallet.menu.TouchManager;

import java.util.ArrayList;

public class ScrollView extends View {

	//변수값 지정을 위한 상수
	public static int TYPE_SCROLL_VERTICAL=1;
	public static int TYPE_SCROLL_HORIZONTAL=2;
	
	public boolean bMagnetic=false,direction=false;
	public boolean bSlide =false;
	public int moveSpeed;

	public boolean bTouchUp=false;
	public boolean bMove =false;
	public Act touchUpAct;
	public Act stopAct;

	/**
	 * gabX and gabY are scaled by Define.scaleX and scaleY once here; scrollToStart and
	 * scrollToEnd lay items out gabX apart.
	 */
	public float gabX,gabY,srcX,srcY,dstX,dstY,scaledGabX,scaledGabY;
	/**
	 * moveX and moveY hold the last move delta, whose sign picks the fling direction; totalMoveX
	 * and totalMoveY add signed deltas, so dragging 30 one way and 30 back totals 0 and counts as
	 * a tap.
	 */
	public float preX,preY,curX,curY,downX,downY,moveX,moveY,moveLimit,totalMoveX,totalMoveY;
	public View downView;
	
	public ArrayList<Act> eventList;
	public ArrayList<View> touchList=new ArrayList<View>();
	public ArrayList<View> itemList=new ArrayList<View>();
	
	public boolean bGabX=false;
	
	public int scrollType;
	
	public static String TAG="ScrollView";

	public View leftItem,rightItem;
	/**
	 * Remaining snap distance, kept positive, with its sign stored in direction.
	 */
	public int distance;
	public TouchManager touchManager;
	public ScrollView(int type,float x, float y,int width,int height,MainController mc,int scrollType,float gabX,float gabY) {
		super(type,x,y,width,height,mc);
		this.scrollType=scrollType;
		this.gabX=gabX*Define.scaleX;
		this.gabY=gabY*Define.scaleY;
		eventList=new ArrayList<Act>();
		touchManager=new TouchManager(mc);
		touchManager.init();
	}

	public void setEnableGabX(boolean b){
		bGabX=b;
	}
	
	//요소의 내부기능 위치변화하는 기능
	//+값이 들어오면 down으로 내려간다
	//-값이 들어오면 up으로 올라간다.
	public void moveY(float movey){
		for(int i=0;i<itemList.size();i++){
			itemList.get(i).offsetToY(movey);
		}
	}
	//+값이 들어오면 Right
	//-값이 들어오면는 left
	public void moveX(float movex){
		for(int i=0;i<itemList.size();i++){
			itemList.get(i).offsetToX(movex);
		}
	}
	
	/**
	 * Ignores current offsets: with left=100 and gabX=50, three items land at 100, 150 and 200.
	 */
	public void scrollToStart(){
		float startX=left;
		for(int i=0;i<itemList.size();i++){
			itemList.get(i).setPositionX(startX);
			startX+=gabX;
		}
	}
	public void scrollToEnd(){
		// The last slot ends exactly at right: right=500, gabX=50 and three items give 350, 400
		// and 450.
		float x=right-(gabX*itemList.size());
		for(int i=0;i<itemList.size();i++){
			itemList.get(i).setPositionX(x);
			x+=gabX;
		}
		float v=itemList.get(itemList.size()-1).right;
	}
	public void scrollTop(){
		float y=getMaxTop().oriTop;
		// Puts every item back at its oriY.
		scrollY(0);
	}
	public void scrollBottom(){
		float y=getMaxBottom().oriBottom+getAbsY()-getAbsBottom();
		// A negative y means the content does not reach past the bottom, so nothing moves.
		if(y>=0)scrollY(-y);
	}
	
	public void setDistanceY(float srcY,float dstY,boolean magnetic){
		bMagnetic=magnetic;
		this.dstY=dstY;
		this.srcY=srcY;
		// Truncated to int; src 40 and dst 10 give distance 30 with direction false.
		distance=(int)(dstY-srcY);
		if(distance>0){
			direction=true;
		}else{
			distance*=-1;
			direction=false;
		}
	}
	public void scrollY(float y){
		for(int i=0;i<itemList.size();i++){
			View v=itemList.get(i);
			// Positions are set from oriY rather than the current position, so repeated calls do
			// not accumulate.
			v.setPositionY(v.oriY+y);
		}
	}
	
	public void setDistanceX(float srcX,float dstX,boolean magnetic){
		bMagnetic=magnetic;
		this.srcX=srcX;
		this.dstX=dstX;
		distance=(int)(dstX-srcX);
		if(distance>0){
			direction=true;
		}else{
			distance*=-1;
			direction=false;
		}
	}
	public void scrollX(float x){
		for(int i=0;i<itemList.size();i++){
			View v=itemList.get(i);
			v.setPositionX(v.oriX+x);
		}
	}
	
	/**
	 * Halves distance each frame: from 30 with direction true, items sit at dstY-15, -7, -3, -1
	 * and then dstY, and the next frame clears bMagnetic.
	 */
	public void updateMagneticY(){
		if(distance>0){
			distance/=2;
			if(direction){
				scrollY(dstY-distance);
			}else{
				scrollY(dstY+distance);
			}
		}else{
			bMagnetic=false;
		}
	}
	public void updateMagneticX(){
		if(distance>0){
			distance/=2;
			if(direction){
				scrollX(dstX-distance);
			}else{
				scrollX(dstX+distance);
			}
		}else{
			bMagnetic=false;
		}
	}
	
	
	/**
	 * An item is kept in three places: itemList for scrolling, the child views for drawing, and
	 * touchList for hit tests.
	 */
	public void addItem(View v){
		itemList.add(v);
		addView(v);
		addTouch(v);
		v.setExpandTouch(false);
	}
	public void removeItem(View v){
		itemList.remove(v);
		removeView(v);
		removeTouch(v);
	}
	
	public void addTouch(View v){
		touchList.add(v);
		for(int i=0;i<v.childList.size();i++){
			View child=v.childList.get(i);
			if(child.act!=null){
				// Only children with an act are added, and a child without one hides its whole
				// subtree.
				addTouch(child);
			}
		}
	}
	/**
	 * Removes this view and the children that addTouch added with it.
	 */
	public void removeTouch(View v){
		touchList.remove(v);
		for(int i=0;i<v.childList.size();i++){
			// Visits every child whether or not it has an act; removing a view absent from the
			// list does nothing.
			removeTouch(v.childList.get(i));
		}
	}
	
	public View getEndItem(){
		if(itemList.isEmpty()) return null;
		return itemList.get(itemList.size()-1);
	}
	public View getStartItem(){
		if(itemList.isEmpty()) return null;
		return itemList.get(0);
	}
	
	public View getBottomItem(){
		if(itemList.isEmpty()) return null;
		return itemList.get(itemList.size()-1);
	}
	
	public View getTopItem(){
		if(itemList.isEmpty()) return null;
		return itemList.get(0);
	}
	
	public void moveRight(float x){
		if(itemList.isEmpty()) return;
		// x is negative here, so items shift right. With left=0, a start item at -20 and x=-30, it
		// would reach 10 > 0, so everything snaps to the start.
		if(getStartItem().left-x>left){
			scrollToStart();
		}else{
			moveX(-x);
		}
	}
	public void moveLeft(float x){
		if(itemList.isEmpty()) return;
		// Snaps when the last slot's right edge would come inside the container's right.
		if(getEndItem().left+gabX-x<right){
			scrollToEnd();
		}else{
			moveX(-x);
		}
	}
	
	public void moveDown(float y){
		if(itemList.isEmpty()) return;
		if(getTopItem().getAbsY()-y>top){
			scrollTop();
		}else{
			moveY(-y);
		}
	}
	public void moveUp(float y){
		if(itemList.isEmpty()) return;
		// Uses the item with the greatest bottom rather than the last item.
		if(getMaxBottom().getAbsBottom()-y<bottom){
			scrollBottom();
		}else{
			moveY(-y);
		}
	}

	/**
	 * The first item wins ties; null when itemList is empty.
	 */
	public View getMaxBottom(){
		View v=null;
		for(int i=0;i<itemList.size();i++){
			if(v==null) v=itemList.get(0);
			View temp=itemList.get(i);
			if(temp.bottom>v.bottom){
				v=temp;
			}
		}
		return v;
	}
	
	public View getMaxTop(){
		View v=null;
		for(int i=0;i<itemList.size();i++){
			if(v==null) v=itemList.get(0);
			View temp=itemList.get(i);
			if(temp.top<v.top){
				v=temp;
			}
		}
		return v;
	}
	public void updateHorizontal(){
		if(moveX<0){
			if(moveSpeed>0){
				moveRight(-moveSpeed);
				// Integer decay: 14 goes 12, 10, 8, 6, 5, 4, 3, 2, 1, 0. Once it reaches zero with
				// bTouchUp set, the stop act fires once.
				moveSpeed=moveSpeed*6/7;
			}else if(bTouchUp){
				bTouchUp=false;
				moveSpeed=0;
				onStopScroll();
			}
		}else if(moveX>0||moveSpeed==0){
			if(moveSpeed>0) {
				moveLeft(moveSpeed);
				moveSpeed=moveSpeed*6/7;
			}else if(bTouchUp){
				bTouchUp=false;
				moveSpeed=0;
				onStopScroll();
			}
		}
	}
	
	//터치를 뗀 뒤 남은 속도만큼 세로로 스크롤하고 속도를 줄인다.
	public void updateVertical(){
		if(moveY<0){//아래로 내려가는 경우
			if(moveSpeed>0){
				moveDown(-moveSpeed);
				moveSpeed=moveSpeed*6/7;
			}else if(bTouchUp){
				onStopScroll();
				bTouchUp=false;
				moveSpeed=0;
			}
		}else if(moveY>0||moveSpeed==0){//위로 올라가는 경우, 또는 마지막 이동이 0이라 속도가 없는 경우
			if(moveSpeed>0){
				moveUp(moveSpeed);
				moveSpeed=moveSpeed*6/7;
			}else if(bTouchUp){
				bTouchUp=false;
				moveSpeed=0;
				onStopScroll();
			}
		}
	}
	@Override
	public void update() {
		if(bSlide){
			//속도는 절대값으로 사용한다
			moveSpeed=moveSpeed<0?moveSpeed*-1:moveSpeed;
			if(scrollType==TYPE_SCROLL_HORIZONTAL){
				updateHorizontal();
			}else if(scrollType==TYPE_SCROLL_VERTICAL){
				updateVertical();
			}
		}
		// Any type other than vertical snaps on X.
		if(bMagnetic){
			if(scrollType==TYPE_SCROLL_VERTICAL){
				updateMagneticY();
			}else{
				updateMagneticX();
			}
		}
		updateChild();
	}

	//오버라이드용 
	public void updateChild(){
		for(int i=0;i<itemList.size();i++){
			View item=itemList.get(i);
			item.update();
		}
	}
	
	@Override
	public boolean draw(float[] rotate) {
		return super.draw(rotate);
	}

	public void setOnTouchUpAct(Act act){
		touchUpAct=act;
	}
	public void setOnStopScrollAct(Act act){
		stopAct=act;
	}
	public void onStopScroll(){
		if(stopAct!=null) stopAct.run();
	}

	public void saveTouch(){
		// restoreTouch later replaces touchList with whatever the manager pops.
		touchManager.push(touchList);
	}
	public void setTouchList(ArrayList<View> touches){
		touchList=touches;
	}
	public void clearTouch(){
		touchList.clear();
	}
	public void restoreTouch(){
		setTouchList(touchManager.pop());
	}
	
	public void setMoveLimit(float limit){
		moveLimit=limit;
	}
	
	/**
	 * Runs the queued acts in order, clears the queue, and returns true if at least one ran.
	 */
	public boolean processEvent(){
		boolean bRet=false;
		for(int i=0;i<eventList.size();i++){
			Act act=eventList.get(i);
			act.run();
			bRet=true;
		}
		eventList.clear();
		return bRet;
	}
	
	public View onTouch(TouchEvent event){
		int action=event.getAction();
		View ret=null;
		if(action==MotionEvent.ACTION_DOWN){
			curX=event.getX();
			curY=event.getY();
			
			downView=activeTouchDown(curX,curY);
			if(downView!=null){
				downView.onTouchDown(curX, curY);
			}
			
			downX=curX;
			downY=curY;
			preX=curX;
			preY=curY;
		}else if(action==MotionEvent.ACTION_MOVE){
			bMove=true;
			curX=event.getX();
			curY=event.getY();
			
			if(downView!=null){
				downView.onTouchMove(curX,curY);
			}
			
			// Previous minus current: dragging the finger left gives a positive moveX, which
			// moveLeft turns into a left shift of the items.
			moveX=preX-curX;
			moveY=preY-curY;
			
			totalMoveX+=moveX;
			totalMoveY+=moveY;
			onMove(moveX,moveY);
			
			preX=curX;
			preY=curY;
		}else if(action==MotionEvent.ACTION_UP){
			float min=0;
			totalMoveX=totalMoveX<min?totalMoveX*-1:totalMoveX;
			totalMoveY=totalMoveY<min?totalMoveY*-1:totalMoveY;
			
			// Absolute totals on both axes are summed against moveLimit to tell a drag from a tap.
			if((totalMoveX+totalMoveY)>moveLimit){
				// The cast happens before doubling: a last moveY of -7.6 gives -7 and then -14,
				// which update makes 14.
				moveSpeed=(int)(scrollType==TYPE_SCROLL_VERTICAL?moveY:moveX)*2;
				bTouchUp=true;
				if(touchUpAct!=null){
					addEvent(touchUpAct);
				}
			}else{
				curX=event.getX();
				curY=event.getY();
				
				// A tap activates only a view that contains both the down point and the up point.
				ret=activeTouch(downX,downY,curX,curY);
			}
			if(downView!=null){
				downView.onTouchUp();
				downView=null;
			}
			totalMoveX=0;
			totalMoveY=0;
		}
		return ret;
	}
		
	public View activeTouchDown(float x,float y){
		View view=null;
		// Scans from the end, so later-added views win over earlier ones.
		for(int i=touchList.size()-1;i>=0;i--){
			view=touchList.get(i);
			if(view.visible && view.selectable && view.isTouched(x, y)){
				break;
			}
			view=null;
		}
		return view;
	}
	
	public void onMove(float x,float y){
		if(scrollType==TYPE_SCROLL_HORIZONTAL){
			if(x<0){//오른쪽
				moveRight(x);
			}else{//왼쪽
				moveLeft(x);
			}
		}else{
			if(y<0){//아래
				moveDown(y);
			}else{//위
				moveUp(y);
			}
		}
	}
	
	public void setSlide(boolean b){
		bSlide=b;
	}
		
	/**
	 * Unlike the float overload, this queues the hit view's act instead of activating the view.
	 */
	public void activeTouch(int x,int y){
		for(int i=touchList.size()-1;i>=0;i--){
			View item=touchList.get(i);
			if(item.visible && item.selectable && item.isTouched(x, y)){
				addEvent(item.act);
				break;
			}
		}
	}
	
	public View activeTouch(float x,float y,float curX,float curY){
		View view=null;
		for(int i=touchList.size()-1;i>=0;i--){
			view=touchList.get(i);
			if(view.visible && view.selectable && view.isTouched(x, y) && view.isTouched(curX,curY)){
				view.activate();
				break;
			}
			view=null;
		}
		return view;
	}
	
	//실행할 이벤트를 대기열에 추가한다.
	public void addEvent(Act e){
		// Null acts are skipped, so a missing touchUpAct or item act queues nothing.
		if(e!=null){
			eventList.add(e);
		}
	}
}
