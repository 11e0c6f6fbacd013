package com.mirator.fona.model.util;

/**
 * Base Interface for all Event Java Objects that should be fired by the Model in case of a failure.
 */
public interface IFailureEvent extends IModelEvent {
    /* Marker interface */
}
