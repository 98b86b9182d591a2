/*
 * Draws a row of six step circles joined by five connector lines and advances them as the egg's
 * level rises. setEgg must be called before setRatio, which calls setStep with the current level
 * and then stretches the line leading to the next circle by the given ratio. setStep redraws the
 * whole row, writes the step back into the egg and asks the egg menu to show its ad for the egg.
 * On every change after the first, it also vibrates and queues the scatter sprite in the egg
 * menu's effect controller.
 */
package eldorado.mobile.wallet.menu.egg;

import android.content.Context;
import android.os.Vibrator;

import eldorado.mobile.wallet.Define;
import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.effect.SpriteView;
import eldorado.mobile.wallet.egg.Egg;
import eldorado.mobile.wallet.menu.view.View;

import java.util.ArrayList;

public class StepBar extends View {
	public ArrayList<View> lineList;
	public ArrayList<View> circleList;
	public Egg egg;
	
	/**
	 * -1 means no step has been set yet, which setStep treats as its first call.
	 */
	public int stepIdx = -1;
	public View curLine;
	public float lineStart;
	public float lineEnd;
	public static final int maxStep = 6;
	public static final int maxLine = 5;
	public Vibrator vibrator;
	public long stopPoint[];
	public SpriteView spScatter;
	
	public StepBar(String imgFile, float x, float y, int width, int height,
			MainController mainController) {
		super(imgFile, x, y, width, height, mainController);
		createLines();
		createCircle();
		vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		int handles[] = textureManager.getHandles("scatter_", 5);
		spScatter = new SpriteView(handles, 0, 400, 720, 540, mainController);
		createStopPoint();
	}
	
	public void createStopPoint() {
		stopPoint = new long[maxStep];
		// Splits Define.eggBreakTime into equal slices: if it were 6000, the points would be 0,
		// 1000, 2000, 3000, 4000 and 5000.
		long delta = Define.eggBreakTime / maxStep;
		for(int i =0; i<maxStep; i++){
			stopPoint[i] = delta * i;
		}
	}
	
	public void setEgg(Egg egg) {
		this.egg = egg;
	}
	
	public void setRatio(float ratio) {
		setStep(egg.level);
		// At stepIdx 5 (maxLine) there is no next line, so the ratio is ignored.
		if(stepIdx<maxLine)
			curLine.setScaleX(ratio);
	}
	
	public void createLines() {
		lineList = new ArrayList();
		// Positions are made relative to this view by subtracting its own virtual origin.
		float left = 87 - virtualX;
		float top = 163 - virtualY;
		for(int i=0; i<maxLine; i++) {
			// Each line sits 118 units after the previous one. Line i spans 87 to 161 plus 118*i,
			// which bridges circle i (41 to 89) and circle i+1 (starting at 159).
			View v = new View("full_stepbar_progress.png", left+118*i, top, 74, 12, mainController);
			lineList.add(v);
			v.setVisible(false);
			addView(v);
		}
	}
	
	public void createCircle() {
		circleList = new ArrayList();
		float left = 41 - virtualX;
		float top = 145 - virtualY;
		for(int i = 0; i<maxStep; i++) {
			View v = new View("full_stepbar_circle.png", left+118*i, top, 48, 48, mainController);
			circleList.add(v);
			v.setVisible(false);
			addView(v);
		}
	}
	
	public void setStep(int step) {
		boolean firstSet = stepIdx==-1;
		// Repeated calls with the same level return here, so setRatio can call this on every
		// update without redrawing.
		if(stepIdx == step)
			return;
		stepIdx = step;
		for(int i =0; i<maxStep; i++)
			circleList.get(i).setVisible(false);
		for(int i = 0; i<maxLine; i++) {
			View v = lineList.get(i);
			v.setVisible(false);
			v.setScale(1);
		}
		for(int i =0; i<=step; i++)
			circleList.get(i).setVisible(true);
		for(int i = 0; i<step; i++) {
			View v = lineList.get(i);
			v.setVisible(true);
			v.setScale(1);
		}
		if(stepIdx<maxLine){
			curLine = lineList.get(stepIdx);
			curLine.setVisible(true);
			curLine.setScaleX(0);
			lineStart = stepIdx*0.2f;
		}
		// The step is pushed back into the egg before the feedback and ad calls below.
		egg.setLevel(step);
		// no vibration or effect on the very first step assignment
		if(firstSet== false){
			vibrator.vibrate(200);
			mainController.menuController.eggMenu.effectController.addEffect(spScatter);
		}
		menuController.eggMenu.showAD(egg);
	}
	
}
