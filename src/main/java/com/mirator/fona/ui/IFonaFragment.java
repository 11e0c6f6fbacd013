/*
 * Empty marker interface that declares no methods.
 */
package com.mirator.fona.ui;

public interface IFonaFragment {
}
