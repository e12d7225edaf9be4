/*
 * Attaches the help screen's views and click handlers to a HelpFragment. bind finds each required
 * view in the source by id and casts it into the matching target field. It also gives the back,
 * contact-us and retry views debounced click listeners that call the fragment's handlers. unbind
 * only nulls the four view fields and leaves the listeners on the views.
 */
package com.renrinex.common.fragments;

import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.renrinex.R;

public class HelpFragment$$ViewBinder<T extends HelpFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView reports the given description when the id is absent, so the layout must
    // contain every id looked up here.
    view = finder.findRequiredView(source, R.id.help_web_view, "field 'webView'");
    target.webView = finder.castView(view, R.id.help_web_view, "field 'webView'");
    view = finder.findRequiredView(source, R.id.loading_indicator, "field 'loadingIndicator'");
    target.loadingIndicator = finder.castView(view, R.id.loading_indicator, "field 'loadingIndicator'");
    // The same view is stored in backButton and then given the click listener, so view must not be
    // reassigned between these two steps.
    view = finder.findRequiredView(source, R.id.help_header_back_button, "field 'backButton' and method 'onBackClick'");
    target.backButton = finder.castView(view, R.id.help_header_back_button, "field 'backButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onBackClick();
      }
    });
    view = finder.findRequiredView(source, R.id.try_again_container, "field 'tryAgainContainer'");
    target.tryAgainContainer = finder.castView(view, R.id.try_again_container, "field 'tryAgainContainer'");
    // The contact-us and retry views are only needed for their clicks, so no field keeps them.
    view = finder.findRequiredView(source, R.id.help_contact_us, "method 'onContactUsClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onContactUsClick();
      }
    });
    view = finder.findRequiredView(source, R.id.retry_button, "method 'onTryAgainClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onTryAgainClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.webView = null;
    target.loadingIndicator = null;
    target.backButton = null;
    target.tryAgainContainer = null;
  }
}
