package com.mirator.fona.model.util;

/**
 * Base Interface for all Event Java Objects that should be fired by the Model.
 */
public interface IModelEvent {
    /* Marker interface */
}
