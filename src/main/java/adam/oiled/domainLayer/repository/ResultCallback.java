package adam.oiled.domainLayer.repository;

/**
 * Interface used while making aynchronous data requests
 * @param <T> the domain model to be returned from the request
 */
public interface ResultCallback<T> {
    /**
     * Async repository methods call this on the UI thread.
     */
    void onResult(T result);
    /**
     * The exception may be null or have no message; several repository paths pass null to signal
     * that nothing was found.
     */
    void onFailure(Exception e);
}
