package v.common.helper;

import java.lang.reflect.Field;

public final class StrUtil {

	/**
	 * The char[] that holds a StringBuilder's text, or null where the runtime stores bytes (Java
	 * 9 and later) or does not let it be read.
	 */
	private static final Field SB_VALUE;

	static {
		Field f;
		try {
			f = StringBuilder.class.getSuperclass().getDeclaredField("value");
			if (f.getType() == char[].class) {
				f.setAccessible(true);
			} else {
				f = null;
			}
		} catch (Exception e) {
			f = null;
		}
		SB_VALUE = f;
	}

	private StrUtil() {

	}

	/**
	 * The builder's own array, valid up to sb.length(), or null when it can not be read; the
	 * caller then copies the text.
	 */
	public static char[] getSBRawValue(StringBuilder sb) {
		if (SB_VALUE == null) {
			return null;
		}
		try {
			return (char[]) SB_VALUE.get(sb);
		} catch (Exception e) {
			return null;
		}
	}

}
