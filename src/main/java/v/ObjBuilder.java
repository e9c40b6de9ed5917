package v;

/**
 * Makes the pooled objects of a queue.
 */
public interface ObjBuilder<T> {

	T build();

	Class<T> getType();

}
