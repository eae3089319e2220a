/*
 * Empty cache interface that declares no operations.
 */
package adam.oiled.dataLayer.cache;

public interface Cache {
}
