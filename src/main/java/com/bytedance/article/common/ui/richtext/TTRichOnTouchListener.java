/*
 * Tracks a press on a link span inside a TextView by hand. ACTION_DOWN maps the touch point to a
 * character offset and marks the first ClickableLinkSpan there as pressed. ACTION_CANCEL clears
 * that state. ACTION_UP clears it and fires the span's click. The pressed span lives in a field
 * between events, so a DOWN must come before the UP or CANCEL it pairs with. Any exception makes
 * the listener report the event as not consumed.
 */
package com.bytedance.article.common.ui.richtext;

import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ss.android.article.base.richtext.ClickableLinkSpan;

public class TTRichOnTouchListener implements View.OnTouchListener{
	
	private TextView mAssociatedView;    
	
	private ClickableLinkSpan mSpan = null;
	
	public TTRichOnTouchListener(TextView pAssociatedView){
		super();
		this.mAssociatedView = pAssociatedView;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			CharSequence spanText = ((TextView)v).getText();
			Spannable buffer = Spannable.Factory.getInstance()
					.newSpannable(spanText);
			TextView widget = (TextView) v;
			int action = event.getAction();

			if (action == MotionEvent.ACTION_DOWN) {
				int x = (int) event.getX();
				int y = (int) event.getY();

				// Moves the point into layout coordinates by removing padding and adding scroll: a
				// touch at x=50 with 10px left padding and 5px scroll becomes x=45.
				x -= widget.getTotalPaddingLeft();
				y -= widget.getTotalPaddingTop();

				x += widget.getScrollX();
				y += widget.getScrollY();

				Layout layout = widget.getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);

				// Passing the same start and end returns the spans that cover that single offset.
				ClickableSpan[] spans = buffer.getSpans(off, off, ClickableSpan.class);

				if (spans != null && spans.length > 0) {
					mSpan = (ClickableLinkSpan)spans[0];
					mSpan.setPressed(true);
					v.invalidate();
				}
				
			}else if (action == MotionEvent.ACTION_CANCEL) {
				mSpan.setPressed(false);
				v.invalidate();
				mSpan = null;
				return false;
			}else if(action == MotionEvent.ACTION_UP){
				ClickableLinkSpan span = mSpan;
				mSpan = null;
				span.setPressed(false);
				v.invalidate();
				span.onClick(widget);
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		// DOWN returns false, so the view's own touch handling still runs.
		return false;
	}
	
}
