/*
 * Overlay that shows a spinner with a caption while work runs, then swaps it for a check or cross
 * icon with a message and finally removes or hides itself. Callers use startLoading first, then
 * one onSuccess or onFail overload; all of these reach showMessage. showMessage pops the icon with
 * an 800 ms overshoot scale, and when that animation ends it starts an Rx timer whose tick calls
 * dismiss. A tap on the click target cuts this short by cancelling the timer and the animation and
 * dismissing at once. The subscription and dismissAction fields are shared by these paths, so each
 * new message replaces the pending timer and the stored action.
 */
package com.renrinex.common.ui;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renrinex.LeeoApp;
import com.renrinex.R;
import com.renrinex.common.debug.L;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/*
    Layout which shows loading indicator when data are loading, or message
    after loading completed.
    Acts basically as 'alert pop' with message.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class MessageLoadingIndicator extends FrameLayout {

    // Milliseconds the message stays after the icon animation ends. With the 800 ms animation, a
    // success dismisses about 1.8 s after onSuccess and a failure about 3.8 s after onFail.
    private static final int SUCCESS_DELAY = 1000;
    private static final int FAILURE_DELAY = 3000;
    private static final int ANIMATION_DURATION = 800;
    @Bind(R.id.loading_indicator_progress) public View loadingSpinner;
    @Bind(R.id.loading_indicator_message_icon) public ImageView messageIcon;
    @Bind(R.id.loading_indicator_message_text) public TextView messageText;
    @Bind(R.id.click_target) public View clickTarget;
    // Pending dismiss timer. It is unsubscribed before each new message and on a tap, so at most
    // one timer is live at a time.
    private Subscription subscription;
    // Run by dismiss before hiding. Each showMessage call overwrites it, and the one-argument
    // onSuccess and onFail pass the current value back in, so it carries over into the next
    // message.
    private Runnable dismissAction;

    private static final float ANIMATION_SCALE = 1.3f;
    private static final OvershootInterpolator INTERPOLATOR = new OvershootInterpolator();

    // True only for indicators made by addToView; it decides whether hide detaches the view or
    // just sets it GONE.
    private boolean isDynamic = false;

    public MessageLoadingIndicator(Context context) {
        this(context, null);
    }

    public MessageLoadingIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageLoadingIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Creates instance of {@link MessageLoadingIndicator}
     * It adds itself into main content view
     * It does hide itself after task finished
     */
    public static MessageLoadingIndicator addToView(Activity activity) {
        final ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);

        // When the content view's first child is not a FrameLayout or RelativeLayout, or there is
        // no child at all, the method returns null, so callers must check the result.
        final View topLayout = root.getChildAt(0);

        final MessageLoadingIndicator indicator;
        if (topLayout instanceof FrameLayout || topLayout instanceof RelativeLayout) {
            final ViewGroup layout = (ViewGroup) topLayout;
            final FrameLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            indicator = new MessageLoadingIndicator(activity);
            // Adding at index 0 and then bringing it to front leaves the indicator as the topmost
            // child, covering the screen's layout. It stays GONE until startLoading is called.
            layout.addView(indicator, 0, layoutParams);
            layout.bringChildToFront(indicator);
            indicator.isDynamic = true;
        } else {
            indicator = null;
        }
        return indicator;
    }

    public void hide() {
        // A dynamic indicator is removed from its parent and stays detached. An indicator declared
        // in a layout stays attached and is only set GONE.
        if (isDynamic) {
            final ViewGroup viewGroup = (ViewGroup) getParent();
            viewGroup.removeView(this);
        } else {
            this.setVisibility(GONE);
        }
    }

    public void startLoading(@StringRes final int id) {
        startLoading(getContext().getString(id));
    }

    /**
     * Show loading message and starts spinner
     *
     * @param message message which is shown on the bottom of the spinner
     */
    public void startLoading(final String message) {
        this.setVisibility(VISIBLE);
        messageText.setText(message);
        loadingSpinner.setVisibility(VISIBLE);
        messageIcon.setVisibility(GONE);
        // Clears the tap-to-dismiss listener left by a previous message, so a tap during loading
        // triggers no dismiss.
        clickTarget.setOnClickListener(null);
    }

    public void onSuccess(@StringRes final int successMessage) {
        onSuccess(getContext().getString(successMessage));
    }

    /**
     * Show success message
     *
     * @param successMessage message which is shown on the bottom of success icon
     */
    public void onSuccess(final String successMessage) {
        // Passes the stored dismissAction field, not null, so an action given to an earlier
        // message runs again when this one is dismissed.
        showMessage(R.drawable.green_checkmark, successMessage, dismissAction, SUCCESS_DELAY);
    }

    public void onSuccess(final String successMessage, final Runnable dismissAction) {
        showMessage(R.drawable.green_checkmark, successMessage, dismissAction, SUCCESS_DELAY);
    }

    public void onFail(@StringRes final int failureMessage) {
        onFail(getContext().getString(failureMessage));
    }

    /**
     * Show fail message
     *
     * @param failMessage message which is shown on the bottom of fail icon
     */
    public void onFail(final String failMessage) {
        showMessage(R.drawable.x_mark, failMessage, dismissAction, FAILURE_DELAY);
    }

    public void onFail(final String failMessage, final Runnable dismissAction) {
        showMessage(R.drawable.x_mark, failMessage, dismissAction, FAILURE_DELAY);
    }

    public void onFail(final int resourceFailMessage, final Runnable dismissAction) {
        showMessage(R.drawable.x_mark, resourceFailMessage, dismissAction, FAILURE_DELAY);
    }

    public void onSuccess(final int resourceSuccessMessage, final Runnable dismissAction) {
        showMessage(R.drawable.green_checkmark, resourceSuccessMessage, dismissAction, SUCCESS_DELAY);
    }

    private void showMessage(final int iconResource, final String message, final Runnable dismissAction, final int delay) {
        // Stored here so that both the timer path and the tap path run this message's action.
        this.dismissAction = dismissAction;
        if (subscription != null) {
            // Cancels any timer left by a previous message, so it cannot dismiss this one early.
            subscription.unsubscribe();
        }
        loadingSpinner.setVisibility(GONE);
        messageIcon.setImageResource(iconResource);
        messageIcon.setVisibility(VISIBLE);
        messageText.setText(message);
        // The timer starts only from the animation's end action, so the delay counts from the
        // moment the icon has finished scaling to 1.3 times its size.
        messageIcon.animate().setInterpolator(INTERPOLATOR).setDuration(ANIMATION_DURATION).scaleX(ANIMATION_SCALE).scaleY(ANIMATION_SCALE).withEndAction(new Runnable() {
            @Override
            public void run() {
                scheduleDismissAction(delay);
            }
        }).start();
        // The listener is attached right away, so a tap during the animation also dismisses.
        attachCloseOnClickListener();
    }

    private void scheduleDismissAction(final int delay) {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // Observable.timer emits once, off the main thread. observeOn moves the tick to the main
        // thread because dismiss changes views.
        subscription = Observable.timer(delay, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(final Long aLong) {
                dismiss();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(final Throwable throwable) {
                L.e("unknown error " + throwable.toString());
            }
        });
    }

    // Runs the caller's action while the indicator is still attached, then hides it.
    private void dismiss() {
        if (dismissAction != null) {
            dismissAction.run();
        }
        hide();
    }

    private void showMessage(final int iconResource, final int resourceMessage, final Runnable dismissAction, final int delay) {
        // Resolves the text through the application context rather than this view's context,
        // unlike the one-argument resource overloads.
        final String message = LeeoApp.getAppContext().getString(resourceMessage);
        showMessage(iconResource, message, dismissAction, delay);
    }

    private void attachCloseOnClickListener() {
        final View.OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (subscription != null) {
                    subscription.unsubscribe();
                }
                // Cancelling the icon animation drops its end action, so no timer is scheduled.
                messageIcon.animate().cancel();
                // With the listener removed, a quick second tap does nothing instead of dismissing
                // a second time.
                clickTarget.setOnClickListener(null);
                dismiss();
            }
        };
        clickTarget.setOnClickListener(listener);
    }

    private void initViews() {
        // The layout is inflated with no parent, then bound and added as this frame's only child.
        // The indicator starts GONE until startLoading is called.
        final View rootView = inflateView();
        ButterKnife.bind(this, rootView);
        this.setVisibility(GONE);
        addView(rootView);
    }

    private View inflateView() {
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.message_loading_indicator_layout, null);
    }

    // Declares loading, success and failure calls by string resource id. This class does not
    // implement it.
    public interface MessageLoadingIndicatorInterface {

        void startLoading(@StringRes int message);

        void showSuccessMessage(@StringRes int message);

        void showFailMessage(@StringRes int message);
    }
}
