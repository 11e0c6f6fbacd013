/*
 * Drives the rename screen. init splits the given file into its directory, base name and
 * extension, and the menu actions either rename the file within that directory or request its
 * deletion. Results leave the screen only as posted success, failure or delete events, which
 * TrackRenameFlow turns into state changes, and toasts give immediate feedback. The partly typed
 * name survives recreation by being copied into the fragment's preset and the saved bundle. init
 * must run before the title or menu is used, because both switch on mFlowContext.
 */
package com.mirator.fona.ui.trackmanager;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import com.mirator.common.ui.flow.BaseScreen;
import com.mirator.common.ui.flow.IFlowEvent;

import de.unitednavigation.fona.R;

import java.io.File;

public class TrackRenameScreen extends BaseScreen<TrackRenameFragment> implements TrackRenameFragment.Callback {

    /**
     * Request to delete the current file, posted by the delete menu action with the file and flow
     * context.
     */
    public static class DeleteTrackEvent implements IFlowEvent {

        private File mFile;
        private TrackRenameFlow.FlowContext mFlowContext;

        public DeleteTrackEvent(File _file, TrackRenameFlow.FlowContext _flowContext) {
            mFile = _file;
            mFlowContext = _flowContext;
        }

        public File getFile() {
            return mFile;
        }

        public TrackRenameFlow.FlowContext getFlowContext() {
            return mFlowContext;
        }
    }

    /**
     * Posted when the target already exists or renameTo returns false; the flow reads the new file
     * to choose its message.
     */
    public static class RenameTrackFailedEvent implements IFlowEvent {

        private File mOldFile;
        private File mNewFile;

        public RenameTrackFailedEvent(File _oldFile, File _newFile) {
            mOldFile = _oldFile;
            mNewFile = _newFile;
        }

        public File getOldFile() {
            return mOldFile;
        }

        public File getNewFile() {
            return mNewFile;
        }
    }

    /**
     * Posted after a successful rename, and also when the name is unchanged and nothing was
     * renamed.
     */
    public static class RenameTrackSucceededEvent implements IFlowEvent {

        private File mOldFile;
        private File mNewFile;

        public RenameTrackSucceededEvent(File _oldFile, File _newFile) {
            mOldFile = _oldFile;
            mNewFile = _newFile;
        }

        public File getOldFile() {
            return mOldFile;
        }

        public File getNewFile() {
            return mNewFile;
        }
    }

    public static final String KEY_EDIT_TRACK_NAME = "keyEditTrackName";

    /**
     * Holds the track's parent directory path from File.getParent; both the old and the new file
     * are rebuilt under it.
     */
    private String mTrack;
    private String mTrackName;
    private String mTrackExt;
    private String mEditTrackName;
    private TrackRenameFlow.FlowContext mFlowContext;

    public TrackRenameScreen() {
        super(false);
    }

    @Override
    protected TrackRenameFragment createFragment() {
        return new TrackRenameFragment();
    }

    public void init(File _track, TrackRenameFlow.FlowContext flowContext) {
        mTrack = _track.getParent();
        mFlowContext = flowContext;

        // Splits at the last dot: walk.2.gpx gives the name walk.2 and the extension .gpx. A name
        // without a dot keeps the whole name and gets an empty extension. The extension is later
        // appended unchanged to whatever the user types.
        int idx = _track.getName().lastIndexOf('.');
        mTrackName = (idx < 0) ? _track.getName() : _track.getName().substring(0, idx);
        mTrackExt = (idx < 0) ? "" : _track.getName().substring(idx);

        getFragment().setPresetName(mTrackName);
    }

    @Override
    public boolean onEnter(Context _context) {

        return super.onEnter(_context);
    }

    @Override
    public int getTitleId() {

        // Only SaveNewTrack gets the save title; RenameExistingTrack and any other value use the
        // rename title.
        switch (mFlowContext) {

            case SaveNewTrack:
                return R.string.track_manager_track_save_title;

            case RenameExistingTrack:
                return R.string.track_manager_track_rename_title;

            default:
                return R.string.track_manager_track_rename_title;
        }
    }

    @Override
    public void onRenameTrackClicked(String _trackName) {


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem _item) {

        // Both menu actions rebuild the old file from the directory, base name and extension that
        // init stored.
        File old_f = new File(new File(mTrack), mTrackName + mTrackExt);

        switch (_item.getItemId()) {
            case R.id.action_rename_track:
                File new_f = new File(new File(mTrack), getFragment().getCurrentTrackName() + mTrackExt);
                // An unchanged name skips the rename and counts as success. Otherwise, because of
                // the short-circuit, an existing target fails before renameTo is tried, so this
                // call does not replace an existing file. Example: renaming a.gpx to b while b.gpx
                // exists fails, and renaming it to a succeeds with no rename.
                if (old_f.equals(new_f) == false &&
                        (new_f.exists() == true || old_f.renameTo(new_f) == false)) {
                    Toast.makeText(getFragment().getActivity(), R.string.rename_track_failed_toast, Toast.LENGTH_LONG).show();
                    post(new RenameTrackFailedEvent(old_f, new_f));
                } else {
                    // Saving a new track always shows the success toast; a rename shows one only
                    // when the name actually changed.
                    switch (mFlowContext) {
                        case SaveNewTrack:
                            Toast.makeText(getFragment().getActivity(), R.string.save_track_succeeded_toast, Toast.LENGTH_LONG).show();
                            break;
                        default:
                            if (old_f.equals(new_f) == false) {
                                Toast.makeText(getFragment().getActivity(), R.string.rename_track_succeeded_toast, Toast.LENGTH_LONG).show();
                            }
                            break;
                    }
                    post(new RenameTrackSucceededEvent(old_f, new_f));
                }
                return true;

            case R.id.action_delete_track:
                post(new DeleteTrackEvent(old_f, mFlowContext));
                return true;

            default:
                return super.onOptionsItemSelected(_item);
        }
    }

    @Override
    protected void onSaveState(Bundle outState) {
        // The typed text becomes the preset, so the fragment's onResume, which writes the preset
        // back into the field, shows what the user typed rather than the original name.
        mEditTrackName = getFragment().getCurrentTrackName();
        getFragment().setPresetName(mEditTrackName);
        outState.putString(KEY_EDIT_TRACK_NAME, mEditTrackName);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        // Puts the saved typed name back into the preset, where the fragment applies it on its
        // next view creation or resume.
        mEditTrackName = savedInstanceState.getString(KEY_EDIT_TRACK_NAME);
        getFragment().setPresetName(mEditTrackName);
    }
}
