/*
 * Stand-in for Triggertrap's SeekArc (not served by Maven Central): a full-circle seek bar drawn
 * as a ring, progress 0-100 clockwise from the top. A touch sets the progress from its angle.
 */
package com.triggertrap.seekarc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SeekArc extends View {
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int progress;
	private OnSeekArcChangeListener listener;

	public interface OnSeekArcChangeListener {
		void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

		void onStartTrackingTouch(SeekArc seekArc);

		void onStopTrackingTouch(SeekArc seekArc);
	}

	/**
	 * This stub reads no custom attributes from attrs and fixes the colours and a width of 4. The
	 * library's SeekArc takes its colours, widths, angles and maximum from its styled attributes.
	 */
	public SeekArc(Context context, AttributeSet attrs) {
		super(context, attrs);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setColor(Color.LTGRAY);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setColor(Color.CYAN);
		setArcWidth(4);
	}

	public void setArcWidth(int width) {
		arcPaint.setStrokeWidth(width);
		progressPaint.setStrokeWidth(width);
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		updateProgress(progress, false);
	}

	public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
		this.listener = listener;
	}

	private void updateProgress(int value, boolean fromUser) {
		progress = Math.max(0, Math.min(100, value));
		if (listener != null) {
			listener.onProgressChanged(this, progress, fromUser);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float inset = arcPaint.getStrokeWidth() / 2;
		RectF oval = new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(oval, -90, 360, false, arcPaint);
		canvas.drawArc(oval, -90, progress * 3.6f, false, progressPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (listener != null) {
					listener.onStartTrackingTouch(this);
				}
				// fall through: the touch point sets the progress
			case MotionEvent.ACTION_MOVE:
				double angle = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
				updateProgress((int) Math.round((angle < 0 ? angle + 360 : angle) / 3.6), true);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (listener != null) {
					listener.onStopTrackingTouch(this);
				}
				break;
		}
		return true;
	}
}
