package com.sun.jersey.spi.service;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * A component provider
 */
public interface ComponentProvider {
    
    /**
     * Scope of instances managed by a component provider
     */
    public enum Scope {
        /**
         * Defines a component that is a singleton
         */
        Singleton, 
        /**
         * Defines a component scoped to a request
         */
        PerRequest, 
        Undefined;
    }
    
    public <T> T getInstance(ComponentContext context, Scope scope, Class<T> c)
            throws InstantiationException, IllegalAccessException;
    
    /**
     * Creates an instance of the given scope for class c. The declared exceptions are those raised
     * by reflective instantiation, and they propagate to the caller.
     */
    public <T> T getInstance(Scope scope, Class<T> c)
            throws InstantiationException, IllegalAccessException;

    /**
     * The exceptions here match those of Constructor.newInstance, which passes parameters to the
     * given constructor.
     */
    public <T> T getInstance(Scope scope, Constructor<T> c, Object[] parameters)
            throws InstantiationException, IllegalArgumentException, IllegalAccessException, InvocationTargetException;
    
    public <T> T getInjectableInstance(T instance);
    
    public void inject(Object o);
}
