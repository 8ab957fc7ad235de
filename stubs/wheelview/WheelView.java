/*
 * Stand-in for the Android wheel picker's WheelView (not served by Maven Central): shows the
 * current item between its neighbours. Dragging moves the current item one step per row height,
 * wrapping around when cyclic; lifting the finger settles it and tells the scrolling listeners.
 */
package wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 3;
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int itemHeight;
	private NumericWheelAdapter adapter;
	private boolean cyclic;
	private int currentItem;
	private int touchItem;
	private float touchY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		paint.setTextSize(itemHeight / 2f);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		currentItem = toItem(index);
		invalidate();
	}

	private int toItem(int index) {
		int count = adapter.getItemsCount();
		return cyclic ? (index % count + count) % count : Math.max(0, Math.min(count - 1, index));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		float centre = getHeight() / 2f;
		for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
			int item = currentItem + i;
			if (cyclic || item == toItem(item)) {
				paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
				canvas.drawText(adapter.getItem(toItem(item)), getWidth() / 2f,
						centre + i * itemHeight + paint.getTextSize() / 3, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchY = event.getY();
				touchItem = currentItem;
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingStarted(this);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				setCurrentItem(touchItem + Math.round((touchY - event.getY()) / itemHeight));
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// This stub sets the item at once and tells the listeners as soon as the finger
				// lifts. The library's WheelView can fling and animates the wheel to rest before
				// calling onScrollingFinished.
				setCurrentItem(touchItem + Math.round((touchY - event.getY()) / itemHeight));
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingFinished(this);
				}
				break;
		}
		return true;
	}
}
