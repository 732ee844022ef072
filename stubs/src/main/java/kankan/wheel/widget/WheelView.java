/*
 * Stand-in for kankan.wheel.widget.WheelView of the android-wheel library (not served by any
 * registry): a small picker wheel. It draws the visible items as rows of text with the current item
 * in the middle row, and a vertical drag moves the current item by one for each row height dragged
 * (wrapping around when cyclic). Each change of the current item (setCurrentItem or a drag) is
 * reported to the changing listeners.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends View {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	private static final float ITEM_TEXT_SP = 18;
	private static final float ITEM_PADDING_DP = 8;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private ArrayWheelAdapter<?> viewAdapter;
	private int currentItem;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private boolean isCyclic;
	private float lastTouchY;
	private float dragOffset;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, ITEM_TEXT_SP, getResources().getDisplayMetrics()));
		linePaint.setColor(Color.LTGRAY);
	}

	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count);
		requestLayout();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	/** A new adapter keeps the current item when it still exists, else the first item is current. */
	public void setViewAdapter(ArrayWheelAdapter<?> viewAdapter) {
		this.viewAdapter = viewAdapter;
		if (currentItem >= itemsCount()) {
			currentItem = 0;
		}
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Outside the items the index wraps when cyclic and is ignored otherwise. */
	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			index = ((index % count) + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			invalidate();
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				listener.onChanged(this, old, currentItem);
			}
		}
	}

	private int itemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private int itemHeight() {
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_PADDING_DP, getResources().getDisplayMetrics());
		return (int) Math.ceil(fm.descent - fm.ascent + padding * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float widest = 0;
		for (int i = 0; i < itemsCount(); i++) {
			CharSequence text = viewAdapter.getItemText(i);
			if (text != null) {
				widest = Math.max(widest, textPaint.measureText(text, 0, text.length()));
			}
		}
		int width = (int) Math.ceil(widest) + getPaddingLeft() + getPaddingRight() + itemHeight();
		int height = itemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = itemsCount();
		int rowHeight = itemHeight();
		float centerX = (getWidth() + getPaddingLeft() - getPaddingRight()) / 2f;
		float middleTop = (getHeight() - rowHeight) / 2f;
		canvas.drawLine(0, middleTop, getWidth(), middleTop, linePaint);
		canvas.drawLine(0, middleTop + rowHeight, getWidth(), middleTop + rowHeight, linePaint);
		if (count == 0) {
			return;
		}
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		int half = visibleItems / 2 + 1;
		for (int offset = -half; offset <= half; offset++) {
			int index = currentItem + offset;
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			CharSequence text = viewAdapter.getItemText(index);
			if (text == null) {
				continue;
			}
			float rowTop = middleTop + offset * rowHeight + dragOffset;
			float baseline = rowTop + (rowHeight - (fm.descent - fm.ascent)) / 2f - fm.ascent;
			textPaint.setColor(offset == 0 ? Color.BLACK : Color.GRAY);
			canvas.drawText(text, 0, text.length(), centerX, baseline, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || itemsCount() == 0) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastTouchY = event.getY();
				dragOffset = 0;
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				dragOffset += event.getY() - lastTouchY;
				lastTouchY = event.getY();
				int rowHeight = itemHeight();
				// Dragging down by a row brings the previous item to the middle, and up the next.
				while (Math.abs(dragOffset) >= rowHeight) {
					int step = dragOffset > 0 ? -1 : 1;
					dragOffset += step * rowHeight;
					int before = currentItem;
					setCurrentItem(currentItem + step);
					if (currentItem == before) {
						dragOffset = 0;
						break;
					}
				}
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragOffset = 0;
				invalidate();
				return true;
		}
		return super.onTouchEvent(event);
	}
}
