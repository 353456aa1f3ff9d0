package kd.bos.government.storage;

import kd.bos.government.StorageType;

/**
 * Stand-in for the governance storage factory: every type is kept in the database.
 */
public class StorageFactory {

    public static Storage getStorage(StorageType type) {
        return new Storage();
    }
}
