/*
 * Implements Cache, which declares no methods, so it adds no behaviour.
 */
package adam.oiled.dataLayer.cache;

public class CacheImpl implements Cache {
}
