/*
 * Draws an egg picture whose texture comes from one of two six-image sets, indexed by the egg's
 * level: the gold set when the attached egg's type equals EGG_TYPE_GOLDEN, and the ruby set
 * otherwise. The constructor builds hidden child views: a text line, the touch guide, a digital
 * timer and a progress bar. Callers reveal or hide these later through the show, set and hide
 * methods. setEgg links both ways, storing the egg and calling egg.setEggView(this), and isGolden
 * can only report gold once an egg is attached. setEmpty instead shows image zero at half alpha
 * with the timer visible.
 */
package eldorado.mobile.wallet.menu.egg;

import eldorado.mobile.wallet.Define;
import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.R;
import eldorado.mobile.wallet.animation.Animation;
import eldorado.mobile.wallet.egg.Egg;
import eldorado.mobile.wallet.gl.TextureManager;
import eldorado.mobile.wallet.menu.ElectronicTime;
import eldorado.mobile.wallet.menu.view.ProgressBar;
import eldorado.mobile.wallet.menu.view.View;
import eldorado.mobile.wallet.menu.view.text.TextView;

public class EggView extends View {
	public static final String EGG_TYPE_RUBY = "RUBY";
	public static final String EGG_TYPE_GOLDEN = "DOUBLE_RUBY";
	
	public ProgressBar progRemain;
	public TextView tvRemain;
	public ElectronicTime eTimer;
	/**
	 * Points at imgArrRuby or imgArrGolden, and stays null until setEgg or setEmpty runs.
	 */
	public String[] imgArr;
	public static final String[] imgArrRuby = { 
		"full_egg0.png", 
		"full_egg1.png", 
		"full_egg2.png", 
		"full_egg3.png",
		"full_egg4.png",
		"full_egg5.png"
	};
	public static final String[] imgArrGolden = { 
		"full_egg0_gold.png", 
		"full_egg1_gold.png", 
		"full_egg2_gold.png", 
		"full_egg3_gold.png",
		"full_egg4_gold.png",
		"full_egg5_gold.png"
	};
	public Egg egg;
	
	public EggView(float x, float y, int width, int height,
			MainController mainController) {
		super(-1, x, y, width, height, mainController);
		
		tvRemain = new TextView(0, height/2, width, 50, mainController);
		tvRemain.setVisible(false);
		addView(tvRemain);
		createTouchGuide();
		createElectronicTime();
		createProgressBar();
	}
	
	public void createProgressBar() {
		 progRemain = new ProgressBar("mm_timebar.png", 47+2, 190, 194, 33, mainController);
		 progRemain.setVisible(false);
		 progRemain.setBarScalePivot(progRemain.bar.left, progRemain.bar.centerY);
		 addView(progRemain);
	}
	public void createElectronicTime() {
       eTimer = new ElectronicTime(45, 140, 220, 50, mainController);
       eTimer.setVisible(false);
       addView(eTimer);
	}
	 /**
	  * Copies the index-4 image from vAniEgg's current set, so vAniEgg must already have had
	  * setEgg or setEmpty called.
	  */
	 public void setAniEgg(EggView vAniEgg) {
		String imgName = vAniEgg.imgArr[4];
		setHandle(TextureManager.handleMap.get(imgName));
	}
	public void setEgg(Egg egg) {
		// Levels at or above Define.EGG_MAX_LEVEL are written back into the egg as 4, which keeps
		// the imgArr index inside the six-entry arrays.
		if(egg.level>=Define.EGG_MAX_LEVEL)
			egg.level = 4;
		this.egg = egg;
		if(isGolden()) imgArr = imgArrGolden;
		else imgArr = imgArrRuby;
		egg.setEggView(this);
		// The lookup uses the clamped level; for example, level 2 on a gold egg selects
		// full_egg2_gold.png.
		String imgName = imgArr[egg.level];
		setHandle(TextureManager.handleMap.get(imgName));
		eTimer.setVisible(false);
	}
	public boolean isGolden(){
		if(egg !=null)
			return egg.type.equals(EggView.EGG_TYPE_GOLDEN);
		else
			return false;
	}
	public void setEmpty(){
		// Uses whichever egg is already attached; with none, isGolden is false and the ruby set is
		// used.
		if(isGolden()) imgArr = imgArrGolden;
		else imgArr = imgArrRuby;
		String imgName = imgArr[0];
		setHandle(TextureManager.handleMap.get(imgName));
		eTimer.setVisible(true);
		setAlpha(0.5f);
	}
	public void setRemain(String remain) {
		eTimer.setTime(remain);
		eTimer.setVisible(true);
	}
	public void hideTimer() {
		eTimer.setVisible(false);
	}
	
	public void hideProg() {
		progRemain.setVisible(false);
	}
	/**
	 * Each call makes the bar visible before applying the ratio; hideProg hides it again.
	 */
	public void setProgRatio(float ratio) {
		progRemain.setVisible(true);
		progRemain.setValue(ratio);
	}
	public View vHand;
	public TextView vTouchDes;
	public void createTouchGuide() {
		vHand = new View("mm_touchicon.png", 111, 94, 77, 116, mainController);
		vHand.setVisible(false);
		addView(vHand);
		vTouchDes = new TextView(TextureManager.handleMap.get("mm_touchinfo.png"), 
				-67, 222, 720-80-134-80, 57, mainController);
		vTouchDes.setTextColor("#6efff3");
		vTouchDes.setText(R.string.egg_guide_touch, 25);
		vTouchDes.setVisible(false);
		addView(vTouchDes);
	}
	public void showTouchGuide() {
		vHand.setVisible(true);
		vTouchDes.setVisible(true);
		Animation ani = mainController.animationController.getScaleAni();
		vHand.setAnimation(ani);
		vHand.startAni(true);
	}
	@Override
	public void setScale(float scaleX) {
		super.setScale(scaleX);
	}
	/**
	 * Hides both views but leaves the hand's animation attached.
	 */
	public void hideTouchGuide() {
		vHand.setVisible(false);
		vTouchDes.setVisible(false);
	}
}
