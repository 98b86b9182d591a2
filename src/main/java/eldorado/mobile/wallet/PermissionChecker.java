/*
 * Checks and requests the runtime permissions listed in the static array, which currently holds
 * only phone-state access. It then routes the request result: the main menu starts when nothing
 * was denied, and otherwise the app either shows an exit popup or finishes at once. The result
 * handler acts only on the request code used by askPermission.
 */
package eldorado.mobile.wallet;

import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import eldorado.mobile.wallet.gl.MainGLSurfaceView;
import eldorado.mobile.wallet.menu.pop.PopAct;

public class PermissionChecker {
    public static String[] permissions = {
            android.Manifest.permission.READ_PHONE_STATE,
    };

    public MainActivity activity;
    public MainController mainController;

    public PermissionChecker( MainController _mainController){
        this.activity = _mainController.activity;
        mainController = _mainController;
    }

    /**
     * Stops at the first permission that is not granted. With an empty array the result is true.
     */
    public boolean checkPermissions(){
        boolean bCheck = true;

        for( int i=0; i<permissions.length; ++i ){
            String permission = permissions[i];
            if( !checkSelfPermission( permission ) ){
                bCheck = false;
                break;
            }
        }

        return bCheck;
    }

    public boolean checkSelfPermission( String permission ){
        if ( ContextCompat.checkSelfPermission( activity, permission ) == PackageManager.PERMISSION_GRANTED){
            return true;
        }
        return false;
    }

    public void askPermission(){
        // The request code must match the case in onRequestPermissionsResult, or the result is
        // ignored.
        ActivityCompat.requestPermissions( activity, permissions, MainGLSurfaceView.RC_PERMISSION );
    }

    public void init(){

    }

    /**
     * Request codes other than RC_PERMISSION are ignored without any action.
     */
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ){

        switch ( requestCode ) {
            case MainGLSurfaceView.RC_PERMISSION: {
                // If request is cancelled, the result arrays are empty.

                boolean bDeny = false;
                // A cancelled request gives an empty array, so bDeny stays false and the main menu
                // starts just as it does when permission is granted.
                for( int i=0; i<grantResults.length; ++i ){
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED ) {
                        bDeny = true;
                        break;
                    }
                }

                if( !bDeny  ){
                    mainController.menuController.startMain();
                } else {
                    // Should we show an explanation?

                    if (!ActivityCompat.shouldShowRequestPermissionRationale( activity, android.Manifest.permission.READ_PHONE_STATE ) ){
                        PopAct exitAct = new PopAct( mainController ) {
                            @Override
                            public void run() {
                                super.run();
                                mainController.finish("권한 설정 팝업 종료");
                            }
                        };
                        mainController.menuController.showPop( mainController.resources.getString( R.string.permission_on_title ), mainController.resources.getString( R.string.permission_on_body ),
                                exitAct, null, false, null, 28  );
                    } else {
                        mainController.finish("권한 거부 종료");
                    }
                }
                return;
            }
        }
    }
}
