package v.common.helper;

public final class NumberHelper {

	/**
	 * Digits of the radixes up to 64: '0'-'9', 'a'-'z', 'A'-'Z', '+' and '/'.
	 */
	public static final char[] CHAR_64 = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ+/".toCharArray();

	private NumberHelper() {

	}

}
