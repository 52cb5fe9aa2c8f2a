/*
 * TextView that draws its normal content rotated 45 degrees about its centre, with a 10-pixel
 * bottom padding set at construction. The setters store colour, font, size and rotation values in
 * fields. SetText also updates the displayed text and requests a redraw.
 */
package com.zaltato.client.android.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

class RotatedTextView extends TextView {
	private String m_szText;
	private int m_nColor;
	private int m_nSize;
	private int m_nRotationAngle;
	private int m_nRotationW;
	private int m_nRotationH;
	private Typeface m_tTypeface;

	public RotatedTextView(Context context) {
		super(context);
		m_szText = "";
		m_nColor = Color.WHITE;
		m_nSize = 8;
		m_nRotationAngle = 0;
		m_nRotationW = 0;
		m_nRotationH = 0;
		m_tTypeface = Typeface.create("arial", Typeface.BOLD);
		setPadding(0, 0, 0, 10);
	}

	public RotatedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_szText = "";
		m_nColor = Color.WHITE;
		m_nSize = 8;
		m_nRotationAngle = 0;
		m_nRotationW = 0;
		m_nRotationH = 0;
		m_tTypeface = Typeface.create("arial", Typeface.BOLD);
		setPadding(0, 0, 0, 10);
		
	}

	public void SetColor(int nColor) {
		m_nColor = nColor;
	}

	public void SetFont(String szFont, int nStyle) {
		m_tTypeface = Typeface.create(szFont, nStyle);
	}

	public void SetRotation(int nAngle, int w, int h) {
		m_nRotationAngle = nAngle;
		m_nRotationW = w;
		m_nRotationH = h;
	}

	public void SetText(String szText) {
		setText(szText);
		// Sets both the TextView text and the stored copy, then invalidates so the rotated drawing
		// refreshes.
		m_szText = szText;
		invalidate();
	}

	public void SetTextSize(float nDp) {
		// Truncates toward zero, so 12.7 is stored as 12.
		m_nSize = (int) nDp;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Saving before the rotation and restoring after the super call keeps the rotation from
		// carrying into later drawing on the same canvas.
		canvas.save();
		// Draw the text rotated 45 degrees around the view's centre
		canvas.rotate(45.0f,this.getWidth() * 0.5f ,this.getHeight() * 0.5f);
		 
		super.onDraw(canvas);
		
		canvas.restore();

	}	
	
}
