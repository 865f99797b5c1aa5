package protect.eye.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A level bar from 0 to 100 with one round knob. Touches reach the listener even while the view is
 * disabled; the enabled state and the disabled range only grey the drawing.
 */
public class SeekBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private double progress;
	private boolean disabledRange;
	private OnSeekValueChangeListener listener;

	public SeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = 10 * getResources().getDisplayMetrics().density;
	}

	public double getProgress() {
		return progress;
	}

	/**
	 * Reports the new value with fromUser false and neither knob touching.
	 */
	public void setProgress(double value) {
		progress = value;
		invalidate();
		if (listener != null)
			listener.onSeekValueChanged(this, progress, false, false, false);
	}

	public boolean isDisabledRange() {
		return disabledRange;
	}

	/**
	 * true greys the bar while auto mode sets the level.
	 */
	public void setDisabledRange(boolean disabled) {
		disabledRange = disabled;
		invalidate();
	}

	public void setOnSeekBarChangeListener(OnSeekValueChangeListener l) {
		listener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// The knob follows the finger, clamped to 0..100.
			progress = Math.max(0, Math.min(100, (event.getX() - radius) * 100 / (getWidth() - 2 * radius)));
			invalidate();
			if (listener != null)
				listener.onSeekValueChanged(this, progress, true, false, false);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (listener != null)
				listener.onSeekValueChanged(this, progress, false, false, true);
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		float x = radius + (float) progress / 100 * (getWidth() - 2 * radius);
		int color = isEnabled() && !disabledRange ? Color.rgb(255, 152, 0) : Color.GRAY;
		paint.setStrokeWidth(radius / 2);
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(radius, y, getWidth() - radius, y, paint);
		paint.setColor(color);
		canvas.drawLine(radius, y, x, y, paint);
		canvas.drawCircle(x, y, radius, paint);
	}
}
