package adam.oiled.domainLayer.repository;

/**
 * Interface of the repository class
 * Used to decouple domain from data layer
 */
public interface IRepository extends AsyncRepository, SyncRepository {
}
