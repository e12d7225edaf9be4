/*
 * Drives a light's color screen: a color picker, a slide-out palette of quick and recent colors,
 * and a button whose drawable cross-fades as the palette opens. Colors the user picks take the
 * fragment's brightness as their value and are published as HSV JSON on the device's channel
 * through PubnubManager. Incoming channel messages parsed as ColorUpdate move the picker, update
 * and save the Device, and refresh the recent-colors row. fillComponent must run after
 * construction to bind a device, subscribe and start the periodic suspend-als request; onPause
 * undoes this and saves the recent colors to preferences as JSON.
 */
package com.renrinex.deviceDetails.deviceDetailsColor.components;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renrinex.R;
import com.renrinex.common.models.pojo.Device;
import com.renrinex.common.network.NetworkStateHolder;
import com.renrinex.common.pushNotifications.PubnubManager;
import com.renrinex.common.sharedPreferences.PreferencesManager;
import com.renrinex.common.ui.BounceTouchEffectBig;
import com.renrinex.common.ui.MessageLoadingIndicator;
import com.renrinex.common.utils.ErrorMessageWrapper;
import com.renrinex.deviceDetails.deviceDetailsColor.DeviceDetailsColorFragment;
import com.renrinex.deviceDetails.deviceDetailsColor.models.ColorUpdate;
import com.renrinex.deviceDetails.deviceDetailsColor.ui.ColorPicker;
import com.renrinex.deviceDetails.deviceDetailsColor.ui.Hsv;
import com.renrinex.deviceDetails.deviceDetailsColor.ui.HsvColor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ContentComponent {

    /**
     * JSON messages published on the device channel; the suspend request repeats while the
     * interval runs, and the resume request is sent when it stops.
     */
    private static final String REQUEST_ALS_RESUME = "{\"type\": \"resume-als\"} ";
    private static final String REQUEST_ALS_SUSPEND = "{\"type\": \"suspend-als\"}";
    /**
     * Values of ColorUpdate.getType() that updateColors acts on; messages of any other type are
     * ignored.
     */
    private static final String USER_COLOR_UPDATE_TYPE = "user-color";
    private static final String LIGHT_COLOR_UPDATE_TYPE = "light-control";

    /**
     * Milliseconds after this component's own publish during which incoming light-control updates
     * leave the picker and brightness view alone; device and history still update.
     */
    private static final long UPDATE_PAUSE_TIME = 5000;
    /**
     * The interval fires immediately (0 s delay) and then every 15 seconds.
     */
    private static final int SUSPEND_INTERVAL_DELAY = 0;
    private static final int SUSPEND_INTERVAL_TIME = 15;
    /**
     * Durations in milliseconds for the palette height slide and for the button's cross-fade to
     * colored on open and back on close.
     */
    private static final int SLIDE_DURATION = 350;
    private static final int CHANGE_RESOURCE_DURATION_ON_OPEN = 800;
    private static final int CHANGE_RESOURCE_DURATION_ON_CLOSE = 500;
    /**
     * Size of both swatch rows and the cap on lastColorsList; updateLastColorsViews maps list
     * index i to previous swatch i, so the list must not grow past this.
     */
    private static final int DEFAULT_NUMBER_OF_COLOR_BUTTONS = 5;

    private final DeviceDetailsColorFragment context;

    /**
     * Two layers, black-and-white first and colored second; startTransition fades to the colored
     * one and reverseTransition fades back.
     */
    private TransitionDrawable transition;
    private PubnubManager pubnubManager;
    private Subscription channelSubscription;
    private Subscription alsIntervalSubscription;
    private ValueAnimator expandAnimation;
    private ValueAnimator collapseAnimation;
    private Gson gson;
    private Device device;

    /**
     * Read by changeColorButtonResource and hideColorPalette; showColorPalette keeps colorPicker's
     * ignore-touch flag equal to it.
     */
    private boolean isColorPaletteOpen;

    /**
     * Wall-clock time of this component's last publish, compared in shouldUpdateView; zero until
     * the first publish.
     */
    private long lastRequestTimeStamp;
    /**
     * Recent colors as color ints, newest first; replaced wholesale when a stored list loads
     * successfully.
     */
    private ArrayList<Integer> lastColorsList = new ArrayList<>();
    private ArrayList<TextView> quickColorButtonList;
    private ArrayList<TextView> previousColorButtonList;

    @Bind(R.id.color_picker) ColorPicker colorPicker;
    @Bind(R.id.color_palette_layout) FrameLayout colorPalette;
    @Bind(R.id.device_details_light_icon) ImageView colorButton;

    @Bind(R.id.loading_indicator) MessageLoadingIndicator loadingIndicator;

    /**
     * Order matters: the transition must exist before setupViews puts it on the button, and views
     * must be bound before attachListeners registers on them.
     */
    public ContentComponent(DeviceDetailsColorFragment context, View view) {
        this.context = context;
        initHelpers();
        initChangeColorButtonTransition();
        setupViews(view);
        attachListeners();
    }

    private void initHelpers() {
        gson = new Gson();
        pubnubManager = PubnubManager.getManager();
    }

    private void initChangeColorButtonTransition() {
        Drawable[] drawables = {
                context.getResources().getDrawable(R.drawable.color_wheel_button_bw),
                context.getResources().getDrawable(R.drawable.color_wheel_button_colored)};
        transition = new TransitionDrawable(drawables);
    }

    private void setupViews(View parent) {
        ButterKnife.bind(this, parent);
        initColorButton();
        initQuickColorPalette(parent);
    }

    private void initColorButton() {
        colorButton.setVisibility(View.VISIBLE);
        colorButton.setImageDrawable(transition);
    }

    /**
     * Both rows hold five TextViews in on-screen order; a swatch's color lives in its text color,
     * which updateColorPicker reads back.
     */
    private void initQuickColorPalette(View view) {
        quickColorButtonList = new ArrayList<>(DEFAULT_NUMBER_OF_COLOR_BUTTONS);

        quickColorButtonList.add((TextView) view.findViewById(R.id.color_palette_quick_circle_0));
        quickColorButtonList.add((TextView) view.findViewById(R.id.color_palette_quick_circle_1));
        quickColorButtonList.add((TextView) view.findViewById(R.id.color_palette_quick_circle_2));
        quickColorButtonList.add((TextView) view.findViewById(R.id.color_palette_quick_circle_3));
        quickColorButtonList.add((TextView) view.findViewById(R.id.color_palette_quick_circle_4));

        previousColorButtonList = new ArrayList<>(DEFAULT_NUMBER_OF_COLOR_BUTTONS);

        previousColorButtonList.add((TextView) view.findViewById(R.id.color_palette_previous_circle_0));
        previousColorButtonList.add((TextView) view.findViewById(R.id.color_palette_previous_circle_1));
        previousColorButtonList.add((TextView) view.findViewById(R.id.color_palette_previous_circle_2));
        previousColorButtonList.add((TextView) view.findViewById(R.id.color_palette_previous_circle_3));
        previousColorButtonList.add((TextView) view.findViewById(R.id.color_palette_previous_circle_4));
    }

    private void attachListeners() {
        // Picker moves are published only when hasNetworkConnection passes; otherwise the failure
        // message shows and the move is not sent.
        colorPicker.setOnColorChangeListener(new ColorPicker.OnColorChangeListener() {
            @Override
            public void onColorChange(Hsv color) {
                if (hasNetworkConnection()) {
                    colorChanged(color);
                }
            }
        });

        colorPicker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning false lets the picker still handle the event. It returns true only to
                // swallow a touch that closes the palette, through its UP or CANCEL.
                return hideColorPalette(event);
            }
        });

        colorButton.setOnTouchListener(new BounceTouchEffectBig());

        // The bounce listener handles touch feedback only; the click toggles the palette open or
        // closed.
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showColorPalette(!isColorPaletteOpen);
            }
        });

        // Gives the palette a click listener so taps on its background are handled there and not
        // by views beneath it.
        colorPalette.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //NO-OP
            }
        });

        // Choosing a quick or previous swatch sends that color and closes the palette; offline,
        // only the error shows and the palette stays open.
        for (TextView v : quickColorButtonList) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (hasNetworkConnection()) {
                        updateColorPicker(view);
                        showColorPalette(false);
                    }
                }
            });
        }

        for (TextView v : previousColorButtonList) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (hasNetworkConnection()) {
                        updateColorPicker(view);
                        showColorPalette(false);
                    }
                }
            });
        }

    }

    /**
     * Must run after isColorPaletteOpen is set: open fades to the colored drawable over 800 ms,
     * close reverses over 500 ms.
     */
    private void changeColorButtonResource() {
        if (isColorPaletteOpen) {
            transition.startTransition(CHANGE_RESOURCE_DURATION_ON_OPEN);
        } else {
            transition.reverseTransition(CHANGE_RESOURCE_DURATION_ON_CLOSE);
        }
    }

    //region click callbacks
    private boolean hasNetworkConnection() {
        // isAdded keeps the fragment from being used while detached; on failure the indicator
        // shows the internet-unavailable message and the caller skips its work.
        if (context.isAdded() && NetworkStateHolder.hasNetworkConnection()) {
            return true;
        } else {
            loadingIndicator.setVisibility(View.VISIBLE);
            loadingIndicator.onFail(R.string.internet_unavailable);
            return false;
        }
    }

    /**
     * Trace of a tap on the picker while the palette is open: DOWN closes the palette, sets
     * ignore-touch and returns true; MOVE returns false and reaches the picker; UP or CANCEL
     * clears the flag and returns true.
     */
    private boolean hideColorPalette(MotionEvent event) {
        if (isColorPaletteOpen && event.getAction() == MotionEvent.ACTION_DOWN) {
            showColorPalette(false);
            // Must follow showColorPalette(false), which itself clears the flag; setting it again
            // keeps the picker from acting on the rest of this gesture.
            colorPicker.setIgnoreTouch(true);
            return true;
        } else if (colorPicker.isIgnoreTouch() && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            colorPicker.setIgnoreTouch(false);
            return true;
        } else {
            return false;
        }
    }
    //endregion

    //region write to device methods

    private void updateColorPicker(View view) {
        // The swatch's text color is the color to apply; the picker is moved to it and it is
        // published like a manual pick.
        if (view instanceof TextView) {
            int color = ((TextView) view).getCurrentTextColor();
            // The Integer cast selects remove(Object), removing the color by value; a bare int
            // would be taken as an index.
            lastColorsList.remove((Integer) color);
            Hsv hsvColor = Hsv.fromInt(color);
            colorPicker.setPickerPosition(hsvColor);
            colorChanged(hsvColor);

        }
    }

    /**
     * The published value comes from the fragment's brightness control, not from the picker's own
     * value.
     */
    private void colorChanged(Hsv color) {
        getBrightness(color);
        sendPublishRequest(color);
    }

    /**
     * Requires device set by fillComponent; the timestamp starts the 5 s window in which
     * shouldUpdateView holds back remote picker moves.
     */
    private void sendPublishRequest(Hsv color) {
        HsvColor hsvColor = new HsvColor(color);
        pubnubManager.publish(device.getChannel(), hsvColor.toJson());
        lastRequestTimeStamp = System.currentTimeMillis();
    }

    /**
     * Writes the fragment's current brightness into color in place and returns nothing.
     */
    private void getBrightness(Hsv color) {
        float value = context.getBrightnessValue();
        color.setValue(value);
    }

    //endregion

    //region fill component

    public void fillComponent(Device device) {
        // device is stored even when null, but picker setup, channel subscription and the suspend
        // interval start only for a non-null device; recent colors load and show in both cases.
        this.device = device;
        if (device != null) {
            initColorPicker(device);
            subscribeOnDeviceChannel(device.getChannel());
            startSuspendInterval();
        }
        loadLastColorsList();
        updateLastColorsViews();
    }

    /**
     * Missing or malformed JSON leaves lastColorsList as it is; Gson returns null for null input,
     * which is handled the same way.
     */
    private void loadLastColorsList() {
        String json = PreferencesManager.getInstance().getPreviousColorsJson();
        Integer[] tempIntegerArray = null;
        try {
            tempIntegerArray = gson.fromJson(json, Integer[].class);
        } catch (JsonSyntaxException ignored) {

        }
        if (tempIntegerArray != null) {
            lastColorsList = new ArrayList<>(Arrays.asList(tempIntegerArray));
        }
    }

    private void subscribeOnDeviceChannel(String channel) {
        // Notifications are handled on the main thread because they touch views; an error shows a
        // message and, per Rx, ends this subscription.
        channelSubscription = pubnubManager.subscribeOnChannel(channel)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PubnubManager.PubnubNotification>() {
                               @Override
                               public void call(PubnubManager.PubnubNotification pubnubNotification) {
                                   ColorUpdate colorUpdate = tryGetColorUpdate(pubnubNotification);
                                   if (colorUpdate != null) {
                                       updateColors(colorUpdate);
                                   }
                               }
                           }, new Action1<Throwable>() {
                               @Override
                               public void call(Throwable throwable) {
                                   showErrorMessage(ErrorMessageWrapper.getErrorMessage(throwable, R.string.general_error_try_again));
                               }
                           }

                );
    }

    private void updateColors(@NonNull ColorUpdate colorUpdate) {
        // light-control does the full update, with picker and brightness only outside the pause
        // window; user-color updates only the brightness view and the device, leaving history
        // untouched.
        if (LIGHT_COLOR_UPDATE_TYPE.equals(colorUpdate.getType())) {
            if (shouldUpdateView()) {
                updateColorPicker(colorUpdate);
            }
            updateDevice(colorUpdate);
            updateLastColorsList(colorUpdate);
            updateLastColorsViews();
        } else if (USER_COLOR_UPDATE_TYPE.equals(colorUpdate.getType())) {
            updateBrightness(colorUpdate.getHsv());
            updateDevice(colorUpdate);
        }
    }

    /**
     * Moves the color to the front after dropping any duplicate, then trims to five. Example:
     * [A,B,C,D,E] with C gives [C,A,B,D,E]; with F it gives [F,A,B,C,D].
     */
    private void updateLastColorsList(ColorUpdate colorUpdate) {
        Integer newColor = colorUpdate.getHsv().toColor();
        // newColor is an Integer, so this removes by value, not by index.
        lastColorsList.remove(newColor);

        lastColorsList.add(0, newColor);
        if (lastColorsList.size() > DEFAULT_NUMBER_OF_COLOR_BUTTONS) {
            lastColorsList.remove(lastColorsList.size() - 1);
        }

    }

    /**
     * Shows and colors only the first lastColorsList.size() swatches; later swatches keep their
     * earlier state, and the list length must not exceed the five buttons.
     */
    private void updateLastColorsViews() {
        for (int i = 0; i < lastColorsList.size(); i++) {
            int color = lastColorsList.get(i);
            TextView colorButton = previousColorButtonList.get(i);
            colorButton.setVisibility(View.VISIBLE);
            colorButton.setTextColor(color);

        }
    }

    private void updateColorPicker(ColorUpdate colorUpdate) {
        colorPicker.setPickerPosition(colorUpdate.getHsv());
        updateBrightness(colorUpdate.getHsv());
    }

    private void updateBrightness(Hsv hsv) {
        context.updateBrightnessView(hsv.getValue());
    }

    /**
     * Copies the received HSV into the Device and persists it with save(); device must be
     * non-null.
     */
    private void updateDevice(ColorUpdate colorUpdate) {
        device.setColorHue((double) colorUpdate.getHsv().getHue());
        device.setColorSaturation((double) colorUpdate.getHsv().getSaturation());
        device.setColorValue((double) colorUpdate.getHsv().getValue());
        device.save();
    }

    /**
     * Each missing stored component defaults to 0, so a device with no saved color starts at hue,
     * saturation and value 0.
     */
    private void initColorPicker(Device device) {
        float hue = device.getColorHue() != null ? device.getColorHue().floatValue() : 0.f;
        float sat = device.getColorSaturation() != null ? device.getColorSaturation().floatValue() : 0.f;
        float val = device.getColorValue() != null ? device.getColorValue().floatValue() : 0.f;
        colorPicker.setStartPosition(new Hsv(hue, sat, val));
    }

    private boolean shouldUpdateView() {
        // Example: after a publish at t=10000 ms, updates at 14999 ms are held back and at 15000
        // ms pass; with no publish yet the stamp is 0, so updates pass.
        return System.currentTimeMillis() - lastRequestTimeStamp >= UPDATE_PAUSE_TIME;
    }

    private ColorUpdate tryGetColorUpdate(PubnubManager.PubnubNotification pubnubNotification) {
        ColorUpdate colorUpdate = null;
        try {
            // Parses the message's string form; any type or fields Gson does not match simply stay
            // unset in the result.
            colorUpdate = gson.fromJson(pubnubNotification.message.toString(), ColorUpdate.class);
        } catch (JsonSyntaxException ignored) {
            // messages that can't be parsed as a color update are skipped
        }
        return colorUpdate;
    }
    //endregion

    //region lifecycle callbacks
    public void onPause() {
        // Undoes fillComponent: stops channel handling, stops the interval, which publishes the
        // resume request, and saves the recent colors.
        unsubscribeChannelCalls();
        stopSuspendInterval();
        storeLastColors();
    }

    private void storeLastColors() {
        // Saved as a JSON int array, the format loadLastColorsList reads back.
        String json = gson.toJson(lastColorsList);
        PreferencesManager.getInstance().setPreviousColorsJson(json);
    }

    private void unsubscribeChannelCalls() {
        // Null when fillComponent ran without a device.
        if (channelSubscription != null) {
            channelSubscription.unsubscribe();
        }
    }
    //endregion

    public void updateBrightness(float val) {
        // Online, publishes the picker's current hue and saturation with the new value and
        // restarts the pause window; offline, nothing is sent and the brightness view is reset to
        // the picker's value.
        if (hasNetworkConnection()) {
            Hsv color = colorPicker.getCurrentColor();
            color.setValue(val);
            HsvColor hsvColor = new HsvColor(color);
            pubnubManager.publish(device.getChannel(), hsvColor.toJson());
            lastRequestTimeStamp = System.currentTimeMillis();
        } else {
            Hsv color = colorPicker.getCurrentColor();
            context.updateBrightnessView(color.getValue());
        }
    }

    //region suspend als request interval
    private void startSuspendInterval() {
        // The null check prevents a second interval from starting. The field is cleared on
        // stop, so after onPause a later fillComponent restarts it.
        if(alsIntervalSubscription == null) {
            // Ticks run on an io thread; the first fires at once, so suspend-als goes out as soon
            // as the device is filled, then every 15 s.
            alsIntervalSubscription = Observable
                    .interval(SUSPEND_INTERVAL_DELAY, SUSPEND_INTERVAL_TIME, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            new Action1<Long>() {
                                @Override
                                public void call(Long aLong) {
                                    pubnubManager.publish(device.getChannel(), REQUEST_ALS_SUSPEND);
                                }
                            },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                            }
                    );
        }
    }

    private void stopSuspendInterval() {
        if(alsIntervalSubscription != null) {
            alsIntervalSubscription.unsubscribe();
            alsIntervalSubscription = null;
            // This is sent once for each interval that was running when stopped.
            pubnubManager.publish(device.getChannel(), REQUEST_ALS_RESUME);
        }
    }
    //endregion

    //region color palette animation
    private void showColorPalette(boolean show) {
        // State is set first because changeColorButtonResource reads it, and the picker ignores
        // touches while the palette is open. The opposite animation is cancelled before starting,
        // so quick toggles don't both drive the height.
        this.isColorPaletteOpen = show;
        this.colorPicker.setIgnoreTouch(show);
        if (show) {
            cancelCollapseAnimation();
            createExpandAnimation();
            expandAnimation.start();
        } else {
            cancelExpandAnimation();
            createCollapseAnimation();
            collapseAnimation.start();
        }
        changeColorButtonResource();
    }

    private void createCollapseAnimation() {
        // Each animator is built once on first use and reused; the palette size comes in pixels
        // from the dimension resource.
        if (collapseAnimation == null) {
            int colorPaletteSize = context.getResources().getDimensionPixelSize(R.dimen.color_palette_size);
            collapseAnimation = createSlideAnimation(colorPalette, colorPaletteSize, 0);
        }
    }

    private void cancelCollapseAnimation() {
        if (collapseAnimation != null) {
            collapseAnimation.cancel();
        }
    }

    private void createExpandAnimation() {
        if (expandAnimation == null) {
            int colorPaletteSize = context.getResources().getDimensionPixelSize(R.dimen.color_palette_size);
            expandAnimation = createSlideAnimation(colorPalette, 0, colorPaletteSize);
        }
    }

    private void cancelExpandAnimation() {
        if (expandAnimation != null) {
            expandAnimation.cancel();
        }
    }

    /**
     * Animates the view's height from start to end pixels, writing each value into its layout
     * params and requesting layout; the view must already have layout params.
     */
    private ValueAnimator createSlideAnimation(final View view, int start, int end) {
        ValueAnimator result = ValueAnimator.ofInt(start, end);
        result.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = val;
                view.requestLayout();
            }
        });
        result.setInterpolator(new AccelerateDecelerateInterpolator());
        result.setDuration(SLIDE_DURATION);
        return result;
    }
    //endregion

    public void showErrorMessage(@NonNull int message){
        // Shows the loading indicator in its failure state with the given string resource id.
        loadingIndicator.setVisibility(View.VISIBLE);
        loadingIndicator.onFail(message);
    }
}
