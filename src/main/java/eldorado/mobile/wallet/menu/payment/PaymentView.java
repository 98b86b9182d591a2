/*
 * Lays out one product tile: a ruby icon, a hidden 1+1 badge, an amount line and a price line,
 * each at a fixed offset from the tile origin. setDesign fills both texts from a PaymentDesign and
 * picks the currency form by region: a won suffix on KR, a đ suffix on VN and a dollar prefix
 * otherwise.
 */
package eldorado.mobile.wallet.menu.payment;

import android.graphics.Color;

import eldorado.mobile.wallet.Define;
import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.R;
import eldorado.mobile.wallet.menu.view.View;
import eldorado.mobile.wallet.menu.view.text.TextView;
import eldorado.mobile.wallet.payment.PaymentDesign;

public class PaymentView extends View
{

	public TextView textRuby;
	public TextView price;
	
	public View imgRuby;
	public View imgDouble;

	
	public PaymentView(float _x, float _y, int _width, int _height, MainController base)
	{
		super(-1, _x, _y, _width, _height, base);
		
		textRuby = new TextView(_x, _y + 195, 359, 42, base);
		
		addView(textRuby);
		
		price = new TextView(_x, _y + 239, 359, 49, base);
		
		addView(price);

		imgRuby = new View("buy_bt1_icon.png", _x + 124, _y + 9, 191, 164, base);
		addView(imgRuby);

		// The badge stays hidden until PaymentMenu turns it on while the double event is active.
		imgDouble = new View("ch_event_oneplusone_eng.png", _x + 230, _y + 9, 110, 65, base);
		imgDouble.setVisible(false);
		addView(imgDouble);
	}
	
	public PaymentDesign paymentDesign;
	
	public void setDesign(PaymentDesign paymentDesign)
	{
		this.paymentDesign = paymentDesign;
		if(Define.isKR())
			price.setText(paymentDesign.src + "원", 40);
		else if (Define.isVN()) {
			price.setText(paymentDesign.src + "đ", 40);
		} else
			price.setText("$" + paymentDesign.src, 40);
		price.setTextColor(Color.parseColor("#d71921"));
		
		StringBuilder builder = new StringBuilder();
		
		// When bp is 0, the "+ nBP" tail is left off. For example, dst 100 with bp 10 gives the
		// ruby label, " 100", the count suffix, then " + 10BP".
		if(paymentDesign.bp != 0)
		{
			builder.append(resources.getString(R.string.str_ruby));
			builder.append(" ");
			builder.append(paymentDesign.dst);
			builder.append(resources.getString(R.string.str_kr_count));
			builder.append(" + ");
			builder.append(paymentDesign.bp);
			builder.append("BP");
		}
		else
		{
			builder.append(resources.getString(R.string.str_ruby));
			builder.append(" ");
			builder.append(paymentDesign.dst);
			builder.append(resources.getString(R.string.str_kr_count));
		}
		
		textRuby.setText(builder.toString(), 30);
		textRuby.setTextColor(Color.parseColor("#353535"));
	}

}
