/*
 * Decides when to offer a rating dialog from two persisted values: the user's RatingState and a
 * counter of "reaches". Each static helper loads a fresh instance from the KEY store, changes it
 * and saves it, so no instance is shared between calls. The dialog qualifies only when the state
 * is neither ALREADY_RATED nor RATE_NEVER and the counter is at least SHOW_DIALOG_AFTER_REACHES.
 * Because the defaults set the counter to that threshold, a fresh store qualifies at once.
 */
package com.mirator.fona.model.rating;

import com.mirator.fona.model.preferences.PreferenceBase;

import timber.log.Timber;

public class RatingPrefs extends PreferenceBase {

    public static final String KEY = "RATING_USER_SELETION_KEY";
    public static final int SHOW_DIALOG_AFTER_REACHES = 10;

    protected RatingPrefs(String filename) {
        super(filename);
    }

    public static final int VERSION = 1;

    private RatingState mRatingState = RatingState.NOT_YET_RATED;
    /**
     * Starts at the threshold, matching setDefaultValues.
     */
    private int mProximityReached = SHOW_DIALOG_AFTER_REACHES;

    public static RatingPrefs load() {
        return load(KEY, RatingPrefs.class, VERSION);
    }

    /**
     * Any state is stored, but only RATE_LATER also resets the counter to 0. After that,
     * checkForDialg stays false until increaseReaches has run 10 times.
     */
    public static void updateRatingState(RatingState state) {
        final RatingPrefs ratingPrefs = load();
        ratingPrefs.setRatingState(state);
        if (RatingState.RATE_LATER.equals(state)) {
            ratingPrefs.mProximityReached = 0;
        }
        ratingPrefs.save();
    }

    public static void increaseReaches() {
        final RatingPrefs ratingPrefs = load();
        // Each call adds one with no upper cap. Example: after RATE_LATER sets 0, ten calls reach
        // 10 and the check passes again.
        ratingPrefs.mProximityReached++;
        ratingPrefs.save();
        Timber.d("%s times reached since last message", ratingPrefs.mProximityReached);
    }

    public static boolean checkForDialg() {
        final RatingPrefs loadedPrefs = load();
        // NOT_YET_RATED and RATE_LATER both pass the state test. With RATE_LATER and a counter of
        // 9 the result is false; at 10 it is true.
        return !RatingState.ALREADY_RATED.equals(loadedPrefs.mRatingState) && !RatingState.RATE_NEVER.equals(loadedPrefs.mRatingState) && loadedPrefs.mProximityReached >= SHOW_DIALOG_AFTER_REACHES;
    }

    // --------------------------------------------------------------------------------------
    // CALLBACKS
    // --------------------------------------------------------------------------------------

    @Override
    public void setDefaultValues() {
        // initial state of the dialog
        setRatingState(RatingState.NOT_YET_RATED);
        // Setting the counter to the threshold makes the very first checkForDialg true for a store
        // with no saved values.
        mProximityReached = SHOW_DIALOG_AFTER_REACHES;
    }

    public enum RatingState {
        ALREADY_RATED, RATE_LATER, RATE_NEVER, NOT_YET_RATED
    }

    // --------------------------------------------------------------------------------------
    // GETTER / SETTER
    // --------------------------------------------------------------------------------------

    public RatingState getRatingState() {
        return mRatingState;
    }

    public void setRatingState(RatingState ratingState) {
        mRatingState = ratingState;
    }
}
