/*
 * Runs the nickname entry flow over an Android EditText placed on top of an in-game dummy view.
 * init must run once mainController's activity and server controller exist, because the show, hide
 * and edit methods use the activity and its handler. createEdit then wires the text field on the
 * UI thread. Pressing next, done or Enter queues a game event that runs checkName: it rejects
 * spaces and disallowed content, asks the server about duplicates and then calls changeName, which
 * applies the name locally, on the server and in the menus. sendName records whether a successful
 * change should open the send-name menu.
 */
package eldorado.mobile.wallet.menu.main;

import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eldorado.mobile.wallet.Act;
import eldorado.mobile.wallet.Define;
import eldorado.mobile.wallet.MainActivity;
import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.R;
import eldorado.mobile.wallet.menu.view.View;
import eldorado.mobile.wallet.server.ServerController;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class NameController {
	public static final String TAG = "NameController";
	RelativeLayout editNameLayout;
	EditText editName;
	public int editWidth;
	public int editHeight;
	public float editX;
	public float editY;
	public View dummyView;
	public ServerController serverController;
	public MainActivity activity;
	public Handler handler;
	public MainController mainController;
	public NameController(MainController mainController) {
		this.mainController = mainController;
	}
	public void init() {
		activity = mainController.activity;
		handler = activity.handler;
		serverController = this.mainController.serverController;
	}
	
	public boolean sendName;

	public void createEdit(final View view) {
		sendName = false;
		this.dummyView = view;
		// The view lookups and listener setup run on mainController.handler's thread rather than
		// the caller's, so editName is not usable until that post has run.
		mainController.handler.post(new Runnable() {
			@Override
			public void run() {
				editNameLayout = activity
						.findViewById(R.id.container_edit_name);
				editName = editNameLayout.findViewById(R.id.edit_name);
				// The native field is moved to the dummy view's x and y and sized to its width and
				// height, so it sits over that menu element.
				editName.setX(dummyView.x);
				editName.setY(dummyView.y);
				
				editName.setTypeface(mainController.menuController.font);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( (int)dummyView.width, (int)dummyView.height);
				editName.setLayoutParams(lp);
				InputFilter[] filterArray = new InputFilter[1];
				filterArray[0] = new InputFilter.LengthFilter(Define.nameMaxLength);
				editName.setFilters(filterArray);
				editName.setOnEditorActionListener(new EditText.OnEditorActionListener() {
					public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
						// Call the action associated with the editor 
					    if(actionId==EditorInfo.IME_ACTION_NEXT || actionId==EditorInfo.IME_ACTION_DONE
					    		|| keyEvent!=null && keyEvent.getKeyCode()==KeyEvent.KEYCODE_ENTER && keyEvent.getAction()==KeyEvent.ACTION_DOWN
					    		)
					    {
					    	// The text is read here and passed through the act's tag, so
					    	// checkName, including its synchronous server call, runs later in the
					    	// game's event queue with that snapshot.
					    	String name = editName.getText().toString();
					    	Act act = new Act(){
								@Override
								public void run() {
									super.run();
									String name = (String)getTag("name");
									checkName(name);
								}
							};
							act.putTag("name", name);
							mainController.addEvent(act);
					    }
						// Returns true for every editor action, so the default IME handling is
						// always consumed, even for actions that are not accepted.
						return true;
					}
				});
			}
		});
	}

	public void checkName(String name){
		// Names containing a space get the empty-name message here, before checkWrongWord is
		// reached.
		if (name.isEmpty() || name.contains(" ")) {
			mainController.showToastTop(R.string.str_name_no_empty);
			return;
		}
		if(checkWrongWord(name)==false){
			mainController.showToastTop(R.string.str_name_wrong);
			return;
		}
	
		if(checkSameName(name)==false)
			return;
		changeName(name);
		return;
	}
	public boolean checkSameName(String name){
		// The server reply has three outcomes: a null or empty reply shows the network toast,
		// "overlap" shows the duplicate toast, and any other reply counts as free and returns
		// true.
		String rst = mainController.serverController.requestSameName(name);
		if(rst==null || rst.isEmpty()){
			mainController.showToastTop(R.string.str_network_state);
		}else if (rst.equals("overlap")) {
			mainController.showToastTop(R.string.str_name_same);
		} else {
			return true;
		}
		return false;
	}

	public boolean isEditShow() {
		// dummyView is set only by createEdit, so this assumes createEdit has already run.
		return dummyView.visible;
	}
	
	public void changeName(String name) {
		mainController.menuController.mainMenu.changeName(name);
		// The new name is applied locally before the server update below, and the ranking rename
		// is queued as a separate event rather than run inline.
		serverController.userInfo.name = name;
		mainController.showToastTop(R.string.str_name_success);
		Act act = new Act() {
			@Override
			public void run() {
				super.run();
				serverController.changeRankingName();
			}
		};
		mainController.addEvent(act);
		serverController.updateUserData("이름 설정 : " + name);
		hideEditName();
		mainController.menuController.actionBar.menuView.removeMenu
			(mainController.menuController.actionBar.btnName);
		// sendName comes from showEditName(true) and is cleared before sendNameMenu opens, so a
		// later rename does not open that menu again.
		if(sendName==true){
			sendName = false;
			mainController.menuController.startMenu
				(mainController.menuController.mainMenu, mainController.menuController.sendNameMenu, null);
		}
	}
	
	public void hideEditName() {
		mainController.menuController.mainMenu.showName(false);
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The layout and keyboard are hidden only when a child of the layout has focus;
				// otherwise the layout is left as it is.
				android.view.View focusView = editNameLayout.getFocusedChild();
				if(focusView!=null){
					editNameLayout.setVisibility(android.view.View.GONE);
					InputMethodManager inputManager = (InputMethodManager) activity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
				}
			}
		});
	}
	
	public boolean checkWrongWord(String wrong) {
		ArrayList<String> exceptionNames = Define.exceptionNames;

	    if ( wrong == null ) return false;
	    // Spaces are stripped before matching, so "ab c" is tested as "abc".
	    String str = wrong.replace(" ", "");
	    // Only ASCII letters, digits, complete Hangul syllables and Hangul consonant jamo pass. An
	    // empty string also matches here and is then rejected by the length check below.
	    if (Pattern.matches("^[a-zA-Z가-힣ㄱ-ㅎ0-9]*$", str) == false) {
			return false;
		}
	    boolean bResult = (str.length() != 0);
	    for (int i = 0; i < exceptionNames.size(); i++) {
			// Any listed word found as a substring makes the result false; for example, "xyz"
			// rejects "abxyzc".
			if (str.contains(exceptionNames.get(i))) {
				bResult = false;
				break;
			}
	    }
	    
	    // reject names that contain every character of a banned entry
	    for (int j = 0; j < Define.exceptionNameContains.size(); j++) {
			String banned = Define.exceptionNameContains.get(j);
			// Empty entries start as false, so they never reject. Otherwise, an entry such as
			// "abc" rejects "cxbya", because a, b and c each appear somewhere in the name, in any
			// order.
			boolean containsAll = !banned.isEmpty();
			for (int i = 0; i < banned.length(); i++) {
				if (str.contains(banned.charAt(i) + "") == false) {
					containsAll = false;
					break;
				}
			}
			if(containsAll == true)
				return false;
		}
		return bResult;
	}

	public void showEditName(boolean sendName) {
		this.sendName = sendName;
		mainController.menuController.mainMenu.showName(true);
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Forces the keyboard open on editName, which relies on createEdit's post having
				// assigned it.
				editNameLayout.setVisibility(android.view.View.VISIBLE);
				editName.requestFocus();
				InputMethodManager manager = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				manager.showSoftInput(editName, InputMethodManager.SHOW_FORCED);
			}
		});
	}

}
