/*
 * A text view that reserves a strip at its top-right corner, 32dp wide and 7dp tall, as a separate
 * tap target. onMeasure recomputes the strip from the measured width. onTouchEvent sends touches
 * inside the strip to the listener set through setAddToBookmarksAreaClickListener instead of the
 * normal text view handling.
 */
package eu.ixmevik.delfi.widget;

import android.content.Context;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import eu.ixmevik.delfi.layout.CustomImageView;

public class CustomTextView extends AppCompatTextView {
	
	/**
	 * Null until the first measure; before that, every touch goes to the superclass.
	 */
	private RectF addToBookmarksClickArea;
	private View.OnClickListener addToBookmarksAreaClickListener;
	
	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int measuredWidth = getMeasuredWidth();
		
		// The rect is reused across measure passes, and only its edges are rewritten.
		if (this.addToBookmarksClickArea == null) {
			addToBookmarksClickArea = new RectF();
		}
		addToBookmarksClickArea.left   = measuredWidth - CustomImageView.convertDpToPixelf(32, getContext());
		addToBookmarksClickArea.top    = 0;
		addToBookmarksClickArea.right  = measuredWidth;
		addToBookmarksClickArea.bottom = CustomImageView.convertDpToPixelf(7, getContext());
	}
	
	/**
	 * Обрабатываем Touch события
	 *
	 * @param event MotionEvent событие для обработки
	 *
	 * @return boolean обработано событие или нет
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event inside the strip is consumed, including down and move events, so the text
		// view never sees them. The listener fires on any ACTION_UP inside the strip, even when
		// the gesture began outside it.
		if ((addToBookmarksClickArea != null) && (addToBookmarksAreaClickListener != null) && (addToBookmarksClickArea.contains(event.getX(), event.getY()))) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				addToBookmarksAreaClickListener.onClick(this);
			}
			
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}
	
	/**
	 * Добавляем обработчик нажатия на область закладок
	 *
	 * @param addToBookmarksAreaClickListener слушатель нажатий
	 */
	public void setAddToBookmarksAreaClickListener(View.OnClickListener addToBookmarksAreaClickListener) {
		// Passing null turns the strip off, and touches inside it fall through to normal handling.
		this.addToBookmarksAreaClickListener = addToBookmarksAreaClickListener;
	}
}
