package com.soldario.license;

/**
 * Interface for use with serializable classes that must perform binary serialization
 * inside themselves.
 */
public interface ILicenseSerialization {

    /**
     * Restore state from current license.
     * 
     * @param data
     *            Binary data with the internal serialized state.
     */
    void deserialize(byte[] data);

    /**
     * Save current license state.
     * 
     * @return Return binary data that is associated with the internal serialized state.
     */
    byte[] serialize();

}
