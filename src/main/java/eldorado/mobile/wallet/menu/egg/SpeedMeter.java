/*
 * A sprite whose shown frame is picked directly by level: setLevel uses level as an index into the
 * handles given at construction, so it must lie between zero and handles.length minus one.
 */
package eldorado.mobile.wallet.menu.egg;

import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.effect.SpriteView;

public class SpeedMeter extends SpriteView {

	public SpeedMeter(int[] handles, float x, float y, int width, int height,
			MainController mainController) {
		super(handles, x, y, width, height, mainController);
	}
	public void setLevel(int level){
		this.curHandle = handles[level]; 
	}
}
