/*
 * A base action for popup buttons that runs the Act work and then hides the current popup, so a
 * subclass that calls super.run() closes the popup before doing its own action.
 */
package eldorado.mobile.wallet.menu.pop;

import eldorado.mobile.wallet.Act;
import eldorado.mobile.wallet.MainController;

public abstract class PopAct extends Act
{
	public MainController mainController;
	
	public PopAct(MainController _mainController)
	{
		mainController = _mainController;
	}
	
	public void run()
	{
		super.run();
		
		mainController.menuController.hidePop();
	}
}
