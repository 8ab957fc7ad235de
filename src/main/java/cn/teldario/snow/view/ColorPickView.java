package cn.teldario.snow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Holds the colour ring, a ColorPicker made at this view's size, and reports its colours with the
 * touch point.
 */
public class ColorPickView extends RelativeLayout {
	private OnColorChangedListener listener;
	private ColorPicker colorPicker;
	private float x, y;
	private int color;

	public interface OnColorChangedListener {
		void onColorChange(int color, float x, float y);

		void onStopColor(int color);
	}

	public ColorPickView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (colorPicker == null && w > 0 && h > 0) {
			colorPicker = new ColorPicker(getContext(), h, w);
			colorPicker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
				@Override
				public void colorChanged(int c) {
					color = c;
					if (listener != null) {
						listener.onColorChange(c, x, y);
					}
				}
			});
			// Added after this layout pass, so that it gets a layout of its own.
			post(new Runnable() {
				@Override
				public void run() {
					addView(colorPicker);
				}
			});
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		x = event.getX();
		y = event.getY();
		boolean handled = super.dispatchTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP && color != 0 && listener != null) {
			listener.onStopColor(color);
		}
		return handled;
	}
}
