/*
 * Renders multi-line text into a texture, replacing TextView's single-line rendering. setText
 * splits the string on newlines, measures the first line to get a uniform line height, centers the
 * whole block vertically in the bitmap and draws each line with the current alignment. It then
 * deletes the previous texture handle and binds the bitmap to a new one. Line spacing comes from
 * the font size, and alignment is centered by default.
 */
package eldorado.mobile.wallet.menu.view.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import eldorado.mobile.wallet.Define;
import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.gl.DynamicHandle;
import eldorado.mobile.wallet.gl.TextureManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class TextBox extends TextView{

	public float lineMargin;
	public ArrayList<String> strList = new ArrayList<>();
	
	public TextBox(String handleName, float x, float y, int width, int height,
			MainController mainController) {
		this(TextureManager.handleMap.get(handleName), x, y, width, height, mainController);
		
	}

	public TextBox(int textureId, float x, float y, int width, int height,
			MainController mainController) {
		super(textureId, x, y, width, height, mainController);
		
		setAlign(Paint.Align.CENTER);
	}
	
	/**
	 * A quarter of the scaled font size; for example, fontSizeP 20 with scaleY 2 gives 10.
	 */
	public float getLineMargin(int fontSizeP)
	{
		return fontSizeP * Define.scaleY / 4;
	}
	
	@Override
	public void setAlign(Paint.Align align) 
	{
		this.align = align;

		// Re-renders with the stored font size and color only when text has already been set.
		if(text != null )
			setText(text, fontSize, textColor);
	}

	@Override
	public void setText(String textString, int fontSize, int textColor)
	{
		// lineMargin is updated even when the call then returns early on null text.
		lineMargin = getLineMargin(fontSize);
		
		
		if(textString == null) return;

		
		// Java's String.split drops trailing empty strings, so trailing newlines add no lines.
		String[] splited = textString.split("\n");
		strList.clear();
		for(int i=0; i<splited.length; i++)
		{
			String tmp = splited[i];
			strList.add(tmp);
		}
		
		
		
		if(textHandle != -1)
			this.textureManager.deleteDynamicHandle(textHandle);
		
		text = textString;
		this.fontSize = fontSize;

		Paint textPaint = new Paint();
		textPaint.setAntiAlias(true); 
		textPaint.setDither(true);
		textPaint.setColor(textColor) ;
		textPaint.setTextSize(Define.scaleY * fontSize);
		textPaint.setTypeface(menuController.font);
		
		

		Rect bounds = new Rect();

		int bitHeight = (int) height;

		
		Bitmap bitmap = Bitmap.createBitmap( (int)width, bitHeight, Bitmap.Config.ARGB_8888 );
		Canvas textCanvas = new Canvas( bitmap );
		
		// -2 means no background fill
		if ( bgColor != -2)
			textCanvas.drawColor( bgColor);

		int totHeight = 0;
		int strHeight = 0;
		
		// Block height is the first line's bound height plus the margin, times the line count. For
		// example, 3 lines of 30 px with a margin of 10 give 120.
		if(strList.isEmpty() == false)
		{
			Rect emptyBound = new Rect();
			String emptyText = strList.get(0);
			textPaint.getTextBounds(emptyText, 0, emptyText.length(), emptyBound);
			strHeight = emptyBound.height();
			strHeight += ((int) lineMargin);
			
			int lineCnt = strList.size();
			totHeight = lineCnt * strHeight;
		}
		
		float textHeight = 0;

		// Centers the block vertically; a 200-high box with a 120-high block starts at 100 - 60 =
		// 40.
		float startHeight = height / 2 - ( totHeight / 2 );
		
		int size = strList.size();
		// Only the first iteration does any work: it measures line one's height and sets the paint
		// alignment. Later iterations do nothing.
		for(int i = 0; i < size; i++)
		{
			String str = strList.get(i);
			
			if(textHeight == 0)
			{
				textPaint.getTextBounds(str, 0, str.length(), bounds);
				textHeight = bounds.height();
				textPaint.setTextAlign( align );
				continue;
			}
		}
		
		for(int i = 0; i < size; i++)
		{
			String str = strList.get(i);
			float yMargin = i == 0 ? 0 : lineMargin;
			float startYPos = startHeight + ((textHeight + yMargin) * i) ;
			startYPos += (6*textHeight/7);
			float xPos;

			if(align == Paint.Align.LEFT )
				xPos = 0;
			else if(align == Paint.Align.RIGHT)
				xPos = width;
			else
				xPos = width / 2;

			textCanvas.drawText( str, xPos, (int) startYPos, textPaint );
		}

		// The UVs map the full texture onto the quad.
		if(uvs == null)
			uvs = new float [] { 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f };
		
		// The buffer is allocated once, at 4 bytes per float, and refilled on every render.
		if(textUvBuffer == null)
		{
			ByteBuffer bb = ByteBuffer.allocateDirect(uvs.length * 4);

			bb.order(ByteOrder.nativeOrder());
			textUvBuffer = bb.asFloatBuffer();
		}
		
		textUvBuffer.put(uvs);
		textUvBuffer.position(0);		
		

		
		// Each render gets a new handle; the old one was already deleted above.
		DynamicHandle handle = this.textureManager.getDynamicHandle();
			
		this.textureManager.bindTexture(handle.handle, bitmap);
		
		textHandle = handle.handle;
	}
	
	
	@Override
	public void setText(int textId, int fontSizeP)
	{
		String text = this.resources.getString(textId);
		setText( text, fontSizeP );
	}
	
}
