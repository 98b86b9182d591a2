/*
 * Describes one purchasable item parsed from JSON. Its store price is filled in later, and the
 * pass ticket also gets platform and account data.
 */
package eldorado.mobile.wallet.payment;

import eldorado.mobile.wallet.Define;
import eldorado.mobile.wallet.data.PlatformInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentDesign {

	public String id;
	public int dst;
	public String src;
	public String saleText;
	public String displayPrice;//결제 정보를 획득후 설정됨
    public String         eldoradoID;
    public PlatformInfo   pInfo;           ///< 패키지 정보
    public int            bp;
    public PaymentDesign(JSONObject json){
        try{
            dst = json.getInt("dst");
            src = json.getString("src");
            id = json.getString("id");
            saleText = json.getString("saleText");
            // bp is optional and stays 0 when absent. Any other missing key stops parsing there,
            // so the fields after it keep their defaults.
            if (json.has("bp"))
                bp = json.getInt("bp");
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    public boolean  isPassTicket()
    {
        return Define.passID.equals(id);
    }

    public void     setPassInfo(PlatformInfo pInfo_, String eldoradoID_)
    {
        pInfo       = pInfo_;
        eldoradoID  = eldoradoID_;
    }
}
