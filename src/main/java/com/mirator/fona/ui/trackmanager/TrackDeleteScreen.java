/*
 * Deletes the file passed to init as soon as the screen is entered, with no fragment shown. The
 * result of File.delete picks both the toast text and the event posted, DeletionSucceededEvent or
 * DeletionFailedEvent.
 */
package com.mirator.fona.ui.trackmanager;

import android.content.Context;
import android.widget.Toast;

import com.mirator.common.ui.flow.BaseFragment;
import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.IFlowEvent;

import de.unitednavigation.fona.R;

import java.io.File;

/**
 * Delete track file from the storage.
 */
public class TrackDeleteScreen extends BaseScreen<BaseFragment> {

  private File mFile;

  public TrackDeleteScreen() {
    super(false);
  }

  /**
   * If restoring, the init() method is not called.
   * In such case onRestoreState() should be
   * used for all class members. 
   */ 
  public void init(File file) {
    mFile = file;
  }

  @Override
  public boolean onEnter(final Context context) {
    super.onEnter(context);

    // File.delete reports failure, including a file that does not exist, by returning false rather
    // than by throwing.
    boolean deletionSucceeded = mFile.delete();

    if(deletionSucceeded) {
      Toast.makeText(getContext(), R.string.delete_track_succeeded_toast,
            Toast.LENGTH_LONG).show();
      post(new DeletionSucceededEvent());
    }
    else {
      Toast.makeText(getContext(), R.string.delete_track_failed_toast, Toast.LENGTH_LONG).show();
      post(new DeletionFailedEvent());
    }

    return false;
  }

  @Override
  protected BaseFragment createFragment() {
    return null;
  }

  /**
   * Empty events: the class alone tells the flow whether the deletion worked.
   */
  public static class DeletionSucceededEvent implements IFlowEvent {}

  public static class DeletionFailedEvent implements IFlowEvent {}
}
