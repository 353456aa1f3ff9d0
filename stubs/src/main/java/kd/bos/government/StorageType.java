package kd.bos.government;

/**
 * Stand-in for the governance storage types.
 */
public enum StorageType {
    ELASTICSEARCH;

    public static StorageType getStorageType(String name) {
        return valueOf(name.toUpperCase());
    }
}
