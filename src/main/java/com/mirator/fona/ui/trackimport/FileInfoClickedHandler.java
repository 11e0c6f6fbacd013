/*
 * Callback that receives the FileInfo row whose list item was clicked.
 */
package com.mirator.fona.ui.trackimport;

public abstract class FileInfoClickedHandler {
    public abstract void onClick(FileInfo info);
}
