/*
 * Binds the six child views of a WaveformView into its public fields and nulls them on unbind. The
 * two waveform layers are cast to their own view types. The loading indicator, root background,
 * cutter and error view stay plain View references.
 */
package com.renrinex.common.ui.waveform;

import android.view.View;

import butterknife.ButterKnife;

import com.renrinex.R;

public class WaveformView$$ViewBinder<T extends WaveformView> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.waveform_background, "field 'backgroundBars'");
        target.backgroundBars = finder.<WaveformViewBackground>castView(view, R.id.waveform_background, "field 'backgroundBars'");
        view = finder.findRequiredView(source, R.id.waveform_seek, "field 'seekBars'");
        target.seekBars = finder.<WaveformViewSeek>castView(view, R.id.waveform_seek, "field 'seekBars'");
        view = finder.findRequiredView(source, R.id.alert_history_list_loading_indicator, "field 'loadingIndicator'");
        target.loadingIndicator = view;
        view = finder.findRequiredView(source, R.id.waveform_view_root, "field 'rootBackground'");
        target.rootBackground = view;
        view = finder.findRequiredView(source, R.id.waveform_cutter, "field 'cutter'");
        target.cutter = view;
        view = finder.findRequiredView(source, R.id.error_view, "field 'errorView'");
        target.errorView = view;
    }

    @Override
    public void unbind(T target) {
        target.backgroundBars = null;
        target.seekBars = null;
        target.loadingIndicator = null;
        target.rootBackground = null;
        target.cutter = null;
        target.errorView = null;
    }
}
