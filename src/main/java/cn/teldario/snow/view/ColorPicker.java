/*
 * Draws a sweep-gradient color ring centered in a fixed-size view, plus a small marker circle that
 * the user drags along the ring. A touch on the ring becomes an angle, the angle becomes a
 * fraction of a full turn, and interpCircleColor turns that fraction into a color blended from the
 * two neighbouring ring colors; the color goes to the registered listener. The marker position is
 * stored relative to the view center. It is read from shared preferences when the view is built
 * and written back when the finger lifts. setOnColorChangedListener must be called before the
 * first touch that lands on the ring, because onTouchEvent calls the listener directly.
 */
package cn.teldario.snow.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

import cn.teldario.snow.utils.UtilSharedPreference;

/**
 * 颜色选择器
 * 
 */
@SuppressLint("DrawAllocation")
public class ColorPicker extends View
{

	/**
	 * Ring colors in sweep order; the first and last entries are equal, so the gradient meets
	 * itself at angle 0, and units 0 and 1 yield the same color.
	 */
	private final int[] mCircleColors;
	private Paint mPaint;
	private Paint mCenterPaint;
	private final int mHeight;
	private final int mWidth;
	private OnColorChangedListener mListener;
	/**
	 * Radius of the ring's stroke centerline, measured from the view center in pixels.
	 */
	private float r;
	// 小球标记颜色
	private Point mRockPosition;
	private int mInitialColor;
	/**
	 * Records whether the current gesture began on the ring; moves change the color only when it
	 * did, so a drag started elsewhere cannot pick up the marker.
	 */
	private boolean downInCircle = true;
	// 小球及圆环的量度配置
	private int ringWidth = 5;
	private int rockRadius = 14;
	// 中央点的颜色
	private int centerColor = Color.parseColor("#eaedf5");


	public ColorPicker(Context context, int height, int width)
	{
		super(context);

		this.mHeight = height;
		this.mWidth = width;
		this.setMinimumHeight(height);
		this.setMinimumWidth(width);

		// 颜色环自定义颜色
		mCircleColors = new int[]
		{ 0xFFFF0000, 0xFFFF7F00, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFF8B00FF, 0xFFFF0000 };

		// The gradient is centered at (0,0), which matches the canvas origin after onDraw
		// translates to the view center.
		Shader s = new SweepGradient(0, 0, mCircleColors, null);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setShader(s);
		mPaint.setStyle(Paint.Style.STROKE);
		
		// 固定按 1920 分辨率配置
		switch (1920)
		{
		case 1280:
			mPaint.setStrokeWidth(200);
			r = width / 2 * 0.7f - mPaint.getStrokeWidth() * 0.5f + 80;
			rockRadius = 15;
			ringWidth = 4;
			break;
		case 1184:
			mPaint.setStrokeWidth(200);
			r = width / 2 * 0.7f - mPaint.getStrokeWidth() * 0.5f + 80;
			rockRadius = 15;
			ringWidth = 4;
			break;
		case 1920:
			mPaint.setStrokeWidth(250);
			r = width / 2 * 0.7f - mPaint.getStrokeWidth() * 0.5f + 120;
			rockRadius = 20;
			ringWidth = 6;
			break;
		default:
			mPaint.setStrokeWidth(200);
			r = width / 2 * 0.7f - mPaint.getStrokeWidth() * 0.5f + 80;
			rockRadius = 15;
			ringWidth = 4;
			break;
		}

		mCenterPaint = new Paint();
		mCenterPaint.setAntiAlias(true);
		mCenterPaint.setColor(centerColor);
		mCenterPaint.setStyle(Paint.Style.STROKE);

		mRockPosition = new Point();
		mRockPosition.set(UtilSharedPreference.getIntValue(context, "xRockPosition"),
				UtilSharedPreference.getIntValue(context, "yRockPosition"));

	}

	/**
	 * 设置小球的位置并重绘
	 */
	public void updatedrop(int w, int h)
	{
		// w and h are center-relative offsets, in the same frame that onTouchEvent uses.
		mRockPosition.set(w, h);
		invalidate();
	}

	public void saveRockPosition(Context context)
	{
		System.out.println(mRockPosition.x + "   " + mRockPosition.y);
		UtilSharedPreference.saveInt(context, "xRockPosition", mRockPosition.x);
		UtilSharedPreference.saveInt(context, "yRockPosition", mRockPosition.y);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// mWidth / 2 is integer division, so an odd width puts the origin half a pixel left of
		// center.
		canvas.translate(mWidth / 2, mHeight / 2);
		// The stroke straddles r, so with the 1920 settings the painted ring spans radii 248 to
		// 498 when r is 373.
		canvas.drawOval(new RectF(-r, -r, r, r), mPaint);
		mCenterPaint.setStrokeWidth(ringWidth);
		canvas.drawCircle(mRockPosition.x, mRockPosition.y, rockRadius, mCenterPaint);
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{

		float x = event.getX() - mWidth / 2;
		float y = event.getY() - mHeight / 2;

		// The accepted band is r ± (stroke / 3 + rockRadius / 2), so it is narrower than the
		// painted ring. For r = 373 this is 373 ± (83.3 + 10), giving about 279.7 to 466.3.
		boolean inCircle = inColorCircle(x, y, r + mPaint.getStrokeWidth() / 3 + rockRadius / 2, r
				- mPaint.getStrokeWidth() / 3 - rockRadius / 2);

		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// There is no break here, so a down event also runs the move branch and a tap on the
			// ring sets the color at once.
			downInCircle = inCircle;
		case MotionEvent.ACTION_MOVE:
			if (downInCircle && inCircle)
			{
				float angle = (float) Math.atan2(y, x);
				// need to turn angle [-PI ... PI] into unit [0....1]
				float unit = (float) (angle / (2 * Math.PI));
				if (unit < 0)
				{
					unit += 1;
				}
				// The marker jumps to the finger point itself rather than snapping to the ring
				// centerline.
				mRockPosition.set((int) x, (int) y);
				mListener.colorChanged(interpCircleColor(mCircleColors, unit));
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// 抬起手指时保存小球位置
			saveRockPosition(getContext());
			break;
		}

		// Returning true keeps this view receiving the rest of the gesture.
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The fixed sizes stand in for measure specs; their top mode bits are zero, so they read
		// as unspecified, and the view takes its suggested minimum, which the constructor set to
		// width × height.
		super.onMeasure(mWidth, mHeight);
	}

	private boolean inColorCircle(float x, float y, float outRadius, float inRadius)
	{
		// Comparing areas is the same as comparing squared distances, because π cancels out. The
		// strict inequalities leave points exactly on either edge outside.
		double outCircle = Math.PI * outRadius * outRadius;
		double inCircle = Math.PI * inRadius * inRadius;
		double fingerCircle = Math.PI * (x * x + y * y);
		return fingerCircle < outCircle && fingerCircle > inCircle;
	}

	private int interpCircleColor(int colors[], float unit)
	{
		if (unit <= 0)
		{
			return colors[0];
		}
		if (unit >= 1)
		{
			return colors[colors.length - 1];
		}

		// With 8 colors there are 7 segments. For unit 0.25, p = 1.75, so i = 1 and the fraction
		// is 0.75; green blends 127 + round(0.75 × 128) = 223. Because unit < 1 here, i stays at 6
		// or below and i + 1 is in bounds.
		float p = unit * (colors.length - 1);
		int i = (int) p;
		p -= i;

		int c0 = colors[i];
		int c1 = colors[i + 1];
		int a = ave(Color.alpha(c0), Color.alpha(c1), p);
		int r = ave(Color.red(c0), Color.red(c1), p);
		int g = ave(Color.green(c0), Color.green(c1), p);
		int b = ave(Color.blue(c0), Color.blue(c1), p);

		return Color.argb(a, r, g, b);
	}

	private int ave(int s, int d, float p)
	{
		// Linear blend of one channel, rounded to the nearest integer.
		return s + Math.round(p * (d - s));
	}

	public interface OnColorChangedListener
	{
		void colorChanged(int color);
	}

	/**
	 * 设置颜色变化的监听，决定将颜色数值传给谁处理
	 * 
	 * @param l
	 */
	public void setOnColorChangedListener(OnColorChangedListener l)
	{
		mListener = l;
	}

}
