/*
 * Stand-in for the Android wheel picker's numeric adapter: the numbers from min to max, each
 * formatted with format, or as the plain number when format is empty.
 */
package wheelview;

public class NumericWheelAdapter {
	private final int min;
	private final int max;
	private final String format;

	public NumericWheelAdapter(int min, int max, String format) {
		this.min = min;
		this.max = max;
		this.format = format;
	}

	int getItemsCount() {
		return max - min + 1;
	}

	String getItem(int index) {
		int value = min + index;
		return format == null || format.isEmpty() ? Integer.toString(value) : String.format(format, value);
	}
}
