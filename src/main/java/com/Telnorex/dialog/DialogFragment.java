package com.Telnorex.dialog;

/**
 * Base of the project's dialogs.
 */
public class DialogFragment extends androidx.fragment.app.DialogFragment {
}
