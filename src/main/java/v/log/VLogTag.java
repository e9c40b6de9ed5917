/*
 * Pairs a fixed level with a tag so one argument carries both.
 */
package v.log;

public class VLogTag {

	private final int level;
	private final String tag;

	public VLogTag(int level, String tag) {
		this.level = level;
		this.tag = tag;
	}

	public final int getLevel() {
		return level;
	}

	public final String getTag() {
		return tag;
	}

}
