/*
 * Draws outlined text. EnableStroke stores the outline's on flag, width and colour and asks for a
 * redraw. onDraw, when the outline is on and a layout exists, strokes the text with the view's own
 * paint before TextView draws its usual fill on top.
 */
package com.welbelor.qubetown.google;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.widget.TextView;

/**
 * A TextView that can draw the outline of its text, in a colour and width of its own, under the
 * text's own fill.
 */
public class StrokeTextView extends TextView
{
	boolean strokeEnabled = false;
	int strokeWidth = 0;
	int strokeColor = 0;

	public StrokeTextView( Context _context )
	{
		super( _context );
	}

	/**
	 * The width is in pixels, as Paint.setStrokeWidth takes it. invalidate makes the next draw use
	 * the new settings, and that includes turning the outline off.
	 */
	public void EnableStroke( boolean _enable, int _width, int _color )
	{
		strokeEnabled = _enable;
		strokeWidth = _width;
		strokeColor = _color;
		invalidate();
	}

	@Override
	protected void onDraw( Canvas _canvas )
	{
		// The outline is drawn first, with the text's own layout and paint, where TextView draws
		// the text; the fill that TextView draws next covers its inner half.
		if ( strokeEnabled && getLayout() != null )
		{
			TextPaint paint = getPaint();
			paint.setStyle( Paint.Style.STROKE );
			paint.setStrokeWidth( strokeWidth );
			paint.setColor( strokeColor );

			_canvas.save();
			_canvas.translate( getTotalPaddingLeft(), getTotalPaddingTop() );
			getLayout().draw( _canvas );
			_canvas.restore();

			// Only the style is put back. The stroke width and colour stay on the paint, which
			// TextView shares for its own draw.
			paint.setStyle( Paint.Style.FILL );
		}

		super.onDraw( _canvas );
	}
}
