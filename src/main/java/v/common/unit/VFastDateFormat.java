package v.common.unit;

import java.util.Calendar;

/**
 * A fixed-width date pattern. Each run of y, M, d, H, m, s or S prints its field as a number,
 * zero-padded to the run's length and cut to its last digits where longer ("yy" gives 26 for
 * 2026); any other character prints as it is. The text always has the pattern's length.
 */
public class VFastDateFormat {

	private final char[] pattern;

	public VFastDateFormat(String pattern) {
		this.pattern = pattern.toCharArray();
	}

	public int getLength() {
		return this.pattern.length;
	}

	/**
	 * Uses a calendar of its own, so one instance may be shared by several threads.
	 */
	public StringBuilder format(long time) {
		final StringBuilder sb = new StringBuilder(this.pattern.length);
		this.format(sb, Calendar.getInstance(), time);
		return sb;
	}

	/**
	 * Sets the calendar to the time and appends the text to sb.
	 */
	public void format(StringBuilder sb, Calendar calendar, long time) {
		calendar.setTimeInMillis(time);
		final char[] p = this.pattern;
		for (int i = 0, len = p.length; i < len;) {
			final char c = p[i];
			final int field = field(c);
			if (field < 0) {
				sb.append(c);
				i++;
				continue;
			}
			int end = i + 1;
			while (end < len && p[end] == c) {
				end++;
			}
			int value = calendar.get(field);
			if (field == Calendar.MONTH) {
				value++;
			}
			// Digits are filled right to left over the run's width.
			final int head = sb.length();
			int idx = head + end - i;
			sb.setLength(idx);
			while (idx > head) {
				sb.setCharAt(--idx, (char) ('0' + value % 10));
				value /= 10;
			}
			i = end;
		}
	}

	private static int field(char c) {
		switch (c) {
		case 'y':
			return Calendar.YEAR;
		case 'M':
			return Calendar.MONTH;
		case 'd':
			return Calendar.DAY_OF_MONTH;
		case 'H':
			return Calendar.HOUR_OF_DAY;
		case 'm':
			return Calendar.MINUTE;
		case 's':
			return Calendar.SECOND;
		case 'S':
			return Calendar.MILLISECOND;
		default:
			return -1;
		}
	}

}
