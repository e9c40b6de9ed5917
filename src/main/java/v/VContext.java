/*
 * Holds a shared UTF-8 Charset constant; the class is never instantiated.
 */
package v;

import java.nio.charset.Charset;

public final class VContext {

	public static final Charset UTF_8 = Charset.forName("UTF-8");

	private VContext() {

	}

}
