/*
 * Stand-in for the Android wheel picker's scroll listener (not served by Maven Central).
 */
package wheelview;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
