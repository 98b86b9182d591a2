/*
 * Acts as the startup gate drawn over a full-screen background. Once user info exists, it sends
 * the pay log and then either moves straight to the main menu if permissions are already granted,
 * or asks for them in a popup. The popup's OK button asks the system for the permissions, and its
 * cancel button ends the app; both close the popup first through PopAct. All action bar buttons
 * are hidden.
 */
package eldorado.mobile.wallet.menu.permission;

import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.PermissionChecker;
import eldorado.mobile.wallet.R;
import eldorado.mobile.wallet.gl.TouchEvent;
import eldorado.mobile.wallet.menu.Menu;
import eldorado.mobile.wallet.menu.MenuParam;
import eldorado.mobile.wallet.menu.pop.PopAct;
import eldorado.mobile.wallet.menu.view.View;

public class PermissionMenu extends Menu
{
	public View bg;
	
	public PermissionChecker permissionChecker;

	public PermissionMenu(final MainController base)
	{
		super(base);
		dirName = "permission";
		permissionChecker = new PermissionChecker(base);
		
	}

	public void init(MenuParam param)
	{
		super.init(param);
		
		setBaseColor(41, 41, 41);
		setActionBar();
		
		// Without user info, setup stops after the base color and action bar: no background is
		// drawn, no pay log is sent and permissions are not checked.
		if (mainController.serverController.userInfo == null)
			return;
		
		bg = new View("full_bg.png", 0, 0, 720, 1280, mainController);
		addDraw(bg);
		
		serverController.sendPayLog();
		
		if (! permissionChecker.checkPermissions())
		{
			showAskPermission();
			// The logo is hidden only on the path where the permission popup is shown.
			mainController.hideLogo();
		}
		else
		{
			menuController.startMain();
		}
	}
	
	public void setActionBar()
	{
		actionBar.btnExit.setVisible(false);
		actionBar.btnMenu.setVisible(false);
		actionBar.btnPrev.setVisible(false);
		actionBar.hideRankingEvent();
		actionBar.hideNoti();
	}
	
	public void showAskPermission()
	{
		String title =  resources.getString(R.string.permission_title);
		
		// The body puts the READ_PHONE_STATE entry on its own line after the intro text.
		String body = resources.getString(R.string.permission_body_01) + "\n" + 
													"- READ_PHONE_STATE : " + resources.getString(R.string.permission_body_02);
		
		PopAct okAct = new PopAct(mainController) 
		{
			@Override
			public void run()
			{
				super.run();
				permissionChecker.askPermission();
			}
		};
		
		PopAct cancelAct = new PopAct(mainController) 
		{
			@Override
			public void run()
			{
				super.run();
				mainController.finish("권한 거부 종료");
			}
		};
		
		menuController.showPop(title, body, okAct, cancelAct, false, null);
	}

	public void draw(float[] MVP)
	{
		super.draw(MVP);
	}
	
	@Override
	public boolean onBack()
	{
		return super.onBack();
	}

	public void loadTextures()
	{
		super.loadTextures();
	}

	public View onTouch(TouchEvent event)
	{
		return super.onTouch(event);
	}

	public void destroy()
	{
		super.destroy();
		
		// Closes the action bar's menu and notice views if they are still open, so the action bar
		// is left clear after this menu is gone.
		if (actionBar.menuView.visible)
			actionBar.hideMenu();
		
		if(actionBar.vNoti.visible){
			actionBar.hideEvent();
		}
	}

	@Override
	public void update() {
	}
}
