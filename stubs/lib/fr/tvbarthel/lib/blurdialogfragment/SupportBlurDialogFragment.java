// Stand-in for BlurDialogFragment's SupportBlurDialogFragment: a plain support DialogFragment, without the blur.
package fr.tvbarthel.lib.blurdialogfragment;

import android.support.v4.app.DialogFragment;

public abstract class SupportBlurDialogFragment extends DialogFragment {
}
