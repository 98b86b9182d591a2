package eldorado.mobile.wallet.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Firebase calls onTokenRefresh here each time a new registration token is issued.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    /**
     * 토큰 갱신 이벤트 처리 부분.
     *
     * FirebaseInstanceId 제공 토큰을 사용.
     *
     * Instance ID service가 새 토큰 생성하면,
     * 이 기능이 호출.
     */
    @Override
    public void onTokenRefresh() {
        // 이 계정에 가장 업데이트된 등록 토큰 가져오기.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        sendRegistrationToServer(refreshedToken);
    }

    /**
     * 토큰 전송 처리 없음.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
    }
}
