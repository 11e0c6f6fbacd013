/*
 * Inflates the deletion screen's layout and returns -1 in place of a menu resource id; it holds no
 * state or logic of its own.
 */
package com.mirator.fona.ui.welcome.deletion;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mirator.fona.FonaFragment;

import de.unitednavigation.fona.R;

/**
 *  Fragment for Deletion
 */
public class DeletionFragment extends FonaFragment{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return  inflater.inflate(R.layout.fragment_deletion, container, false);
	}

	@Override
	public int getMenuResourceId() {
		return -1;
	}
}
