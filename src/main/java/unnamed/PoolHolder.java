/*
 * Holds one shared ObjectPool, created with argument 4, for static use.
 */
package unnamed;

public abstract class PoolHolder {
    public static final ObjectPool pool = new ObjectPool(4);
}
