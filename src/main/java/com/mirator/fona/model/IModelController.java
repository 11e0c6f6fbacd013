package com.mirator.fona.model;

/**
 * IModelController marks controller which interface with (read: control) the model. The main effect
 * of this interface is making it easier to track who is currently accessing the model
 */
public interface IModelController {

}
