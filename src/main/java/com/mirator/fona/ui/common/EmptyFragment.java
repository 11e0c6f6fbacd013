package com.mirator.fona.ui.common;

import com.mirator.common.ui.flow.BaseDialogFragment;

/**
 * generic dummy-fragment (could be useful, if for a particular screen an empty fragment is needed,
 * for example, if the actual content of a screen is provided by its flow)
 */
public class EmptyFragment extends BaseDialogFragment {
}
