package kd.bos.dataentity.metadata;

/**
 * Stand-in for the platform's data entity type; here only its database route key.
 */
public interface IDataEntityType {

    String getDBRouteKey();
}
