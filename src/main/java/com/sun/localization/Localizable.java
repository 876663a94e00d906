package com.sun.localization;

/**
 * A localizable entity, that is an entity that references localized data.
 * <p>
 * Instances of this interface represent a key to a resource bundle.
 */
public interface Localizable {
    /**
     * A key of Localizable instances that are deemed to be not localizable.
     */
    public static final String NOT_LOCALIZABLE = new String("\0");
    
    /**
     * Get the name of the resource bundle.
     * @return the name of the resource bundle.
     */
    String getResourceBundleName();

    /**
     * Get the key associated with a resource bundle held within a
     * resource bundle that is deemed to represent this entity.
     * @return the key associated with a resource bundle held within a
     * resource bundle that is deemed to represent this entity.
     */
    String getKey();
    
    /**
     * Get the arguments of a parametized message associated with the key.
     * @return the arguments of a parametized message associated with the key
     */
    Object[] getArguments();
}
