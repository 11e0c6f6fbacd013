package com.mirator.fona.model.util;

/**
 * Base Interface for all Event Java Objects that should be fired by the Model in successful scenarios.
 */
public interface ISuccessEvent extends IModelEvent {
    /* Marker interface */
}
