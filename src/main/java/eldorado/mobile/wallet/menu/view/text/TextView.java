/*
 * Renders a single line of text into a bitmap, uploads it as a GL texture and draws that texture
 * over the view's quad after the base view has drawn. Each setText with a non-null string deletes
 * the previous texture handle and builds a Paint from the color, the scaled font size and the
 * controller's font. It then fills the optional background, draws the text and optional stroke
 * border, and binds the bitmap to a new dynamic handle stored in textHandle. The color, font size
 * and alignment setters re-render at once, while the background and border setters take effect
 * only on the next render. destroy releases the handle.
 */
package eldorado.mobile.wallet.menu.view.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLES20;

import eldorado.mobile.wallet.Define;
import eldorado.mobile.wallet.MainController;
import eldorado.mobile.wallet.gl.DynamicHandle;
import eldorado.mobile.wallet.menu.view.View;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class TextView extends View{

	public String	text;
	public float[] 	uvs;
	public FloatBuffer 	textUvBuffer;
	/**
	 * -1 means no texture has been rendered yet, and drawText then skips drawing.
	 */
	public int 		textHandle = -1;
	public Paint.Align	align = Paint.Align.CENTER;
	// -2 means no background fill
	public int 		bgColor = -2;
	
	/**
	 * A value of 0 disables the outline pass.
	 */
	public int 			textBorder = 0;
	public int 			borderColor = 0;
	public boolean isBorder;
	
	public TextView(int textureId, float x, float y, int width, int height,
			MainController mainController) {
		super(textureId, x, y, width, height, mainController);
		initText();
	}
	
	public TextView(float x, float y, int width, int height,
			MainController mainController) {
		super(-1, x, y, width, height, mainController);
		initText();
	}
	

	/**
	 * Called from the constructors while text is still null, so setText returns at once and only
	 * the alignment is stored.
	 */
	public void initText()
	{
		setAlign(Paint.Align.CENTER);
	}

	public void setTextColor(int color)
	{
		this.textColor = color;
		
		if(text != null)
			setText(text, fontSize, textColor);
	}
	
	public void setTextColor(String strColor)
	{
		setTextColor(Color.parseColor(strColor));
	}
	
	/**
	 * With null text this only stores the size.
	 */
	public void setFontSize(int size)
	{
		fontSize = size;
		setText(text, fontSize, textColor);
	}
	
	public void setAlign(Paint.Align align)
	{
		this.align = align;
		
		setText(text, fontSize, textColor);
	}
	
	public void setText(int textId, int fontSizeP)
	{
		String text = mainController.resources.getString(textId);
		setText( text, fontSizeP );
	}
	
	/**
	 * Only stored here. A later setText(String, int) with unchanged text returns early, so the
	 * border would not be applied through that path.
	 */
	public void setBorder(int size, int color)
	{
		textBorder = size;
		borderColor = color;
	}
	
	public void setBgColor(int color)
	{
		bgColor = color;
	}
	
	public void setBgColor(int r, int g, int b)
	{
		int color = Color.rgb(r, g, b);
		bgColor = color;
	}
	
	public void setBgColor(String strColor)
	{
		int color = Color.parseColor(strColor);
		bgColor = color;
	}
	
	public void setText(String textString, int fontSize, int textColor)
	{
		if(textString == null) return;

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
		textPaint.getTextBounds(textString, 0, textString.length(), bounds);

		
		float textHeight = bounds.height();

		// The baseline is the vertical center plus 3/7 of the text height; a 100-high view with
		// 28-high text draws at 50 + 12 = 62.
		float startYPos = height / 2 + (textHeight * (float)3/(float)7);
		float startXPos;

		textPaint.setTextAlign( align );

		// The x anchor matches the paint's alignment: LEFT starts at 0, RIGHT ends at width, and
		// CENTER is the middle.
		if(align == Paint.Align.LEFT )
			startXPos = 0;
		else if(align == Paint.Align.RIGHT)
			startXPos = width;
		else
			startXPos = width / 2;
		
		Bitmap bitmap = Bitmap.createBitmap( (int)width, (int) height, Bitmap.Config.ARGB_8888 );
		Canvas textCanvas = new Canvas( bitmap );
		
		if ( bgColor != -2)
			textCanvas.drawColor( bgColor );
		
		textCanvas.drawText( text, startXPos, (int) startYPos, textPaint );

		// A second, stroked pass draws the outline in borderColor over the filled text.
		if(textBorder != 0)
		{
			textPaint.setStyle(Paint.Style.STROKE);
			textPaint.setStrokeWidth(textBorder);
			
			textPaint.setColor(borderColor);
			textCanvas.drawText(text, startXPos, (int) startYPos, textPaint);
		}

		if(uvs == null)
			uvs = new float [] { 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f };
		
		if(textUvBuffer == null)
		{
			ByteBuffer bb = ByteBuffer.allocateDirect(uvs.length * 4);

			bb.order(ByteOrder.nativeOrder());
			textUvBuffer = bb.asFloatBuffer();
		}
		
		textUvBuffer.put(uvs);
		textUvBuffer.position(0);		
		

		DynamicHandle handle = this.textureManager.getDynamicHandle();

		this.textureManager.bindTexture(handle.handle, bitmap);

		// draw reads textHandle, so it has to point at the newly bound texture.
		this.textHandle = handle.handle;

	}

	public void setText(String textString, int fontSize)
	{
		// Skips re-rendering identical text, which also ignores a new fontSize passed with the
		// same string.
		if(text != null && text.equals(textString))
		{
			return;
		}
		
		setText( textString, fontSize, textColor );
	}
	
	@Override
	public boolean draw(float[] matrix08)
	{
		// Text is drawn on top only when the base draw reports success.
		boolean drawRet = super.draw(matrix08);
		if(drawRet)
			drawText();
		
		return drawRet;
	}
	
	public void drawText()
	{
		if(visible == false) return;
		if(textHandle == -1) return;
		
		GLES20.glUseProgram(curProgram);
		
		GLES20.glEnableVertexAttribArray(mPositionHandle);
		GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false,
				0, mVertexBuffer);
	
		GLES20.glEnableVertexAttribArray(mTexCoordLoc);
		GLES20.glVertexAttribPointer(mTexCoordLoc, 2, GLES20.GL_FLOAT, false, 0,
				textUvBuffer);
		
		GLES20.glUniformMatrix4fv(mtrxhandle, 1, false, matrixMVP08, 0);
		
		// Blending lets the transparent parts of the text bitmap show what is underneath.
		GLES20.glEnable(GLES20.GL_BLEND);
	
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textHandle);
		
		

		// Draws the view's quad through its index buffer, textured with textHandle.
		GLES20.glDrawElements( GLES20.GL_TRIANGLES, mIndices.length,
				GLES20.GL_UNSIGNED_SHORT, mDrawListBuffer);

		GLES20.glDisableVertexAttribArray(mPositionHandle);
		GLES20.glDisableVertexAttribArray(mTexCoordLoc);	
	}
	
	
	@Override
	public void destroy() 
	{
		super.destroy();
		
		if(textHandle != -1)
		{
			this.textureManager.deleteDynamicHandle(textHandle);
			// Reset so later setText or destroy calls do not delete the handle again.
			textHandle = -1;
		}	
	}
}
