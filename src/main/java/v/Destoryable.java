package v;

/**
 * Something that holds resources and releases them once.
 */
public interface Destoryable {

	void destory();

}
