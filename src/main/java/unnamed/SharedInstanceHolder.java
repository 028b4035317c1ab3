/*
 * Creates one SharedInstanceHolder on the first getInstance call and returns that same object
 * afterwards.
 */
package unnamed;

public final class SharedInstanceHolder {
	
	private static SharedInstanceHolder instance = null;

	public static SharedInstanceHolder getInstance() {
	    if(instance == null) {
	      instance = new SharedInstanceHolder();
	    }
	    return instance;
	}
}
