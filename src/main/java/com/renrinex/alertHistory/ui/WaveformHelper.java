/*
 * Manages the expandable part of an alert-history row: it shows a waveform for an alarm's audio
 * and plays it. downloadAudio fetches the wav file, or reuses a normalized copy already in the
 * cache. Off the main thread it normalizes the file and reads its samples; back on the main thread
 * it fills the waveform and prepares the MediaPlayerHelper. On failure an error view appears after
 * a delay, and its try-again control repeats the last request. The constructor inflates and binds
 * the views before creating the player helper. Callers attach the root view with addToView and
 * call onDestroy to release the player and cancel the download.
 */
package com.renrinex.alertHistory.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renrinex.LeeoApp;
import com.renrinex.R;
import com.renrinex.common.RestError;
import com.renrinex.common.debug.L;
import com.renrinex.common.mediPlayer.MediaPlayerHelper;
import com.renrinex.common.mediPlayer.NormalizeSamplesTask;
import com.renrinex.common.sound.WavFile;
import com.renrinex.common.sound.WavFileException;
import com.renrinex.common.tracking.Mixpanel;
import com.renrinex.common.tracking.events.TryDownloadAlarmAgainEvent;
import com.renrinex.common.ui.BounceTouchEffectMedium;
import com.renrinex.common.ui.waveform.WaveformView;
import com.renrinex.common.utils.CloudFile;
import com.renrinex.common.utils.ObservableUtils;
import com.renrinex.common.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class WaveformHelper {

    /**
     * Cache file name suffix for the processed audio; an alarm id "abc" maps to
     * "abc_normalized.wav", and finding it in the cache skips the download.
     */
    public static final String NORMALIZED_WAV_FILE = "_normalized.wav";
    public static final String WAV_FILE = ".wav";
    /**
     * The error view waits this long after a failure before it is shown.
     */
    private static final long DELAY_MILLISECONDS = 500;

    @Bind(R.id.alert_history_list_noise_waveform) public WaveformView waveForm;
    @Bind(R.id.try_again) public View tryAgainView;
    @Bind(R.id.waveformView_control_button) public ImageView playButton;
    @Bind(R.id.alert_history_dismiss_label) public TextView dismissedByLabel;

    /**
     * Set by playAfterDownload(), passed to initPlayer on the next successful load, then cleared,
     * so it applies to one download only.
     */
    private boolean playAfterDownload;
    /**
     * Unsubscribed before each new download and in onDestroy, so results from an earlier request
     * never reach the views.
     */
    private Subscription downloadSubscription;
    private View rootView;
    private File audioFile;
    private MediaPlayerHelper mediaPlayerHelper;
    /**
     * The last url and alarm id, kept so the try-again click can repeat the request.
     */
    private String audioUrl;
    private String audioUuid;
    private final Context context;



    public WaveformHelper(Context context) {
        this.context = context;
        initViews(context);
        initHelpers(context);
    }

    /**
    * downloads wave form audio, on failure shows an error after a short delay
    */
    public void downloadAudio(final String filePath, final String alarmUuid) {
        ObservableUtils.safeUnsubscribe(downloadSubscription);
        audioUrl = filePath;
        audioUuid = alarmUuid;
        waveForm.showLoadingIndicator();
        playButton.setVisibility(View.GONE);
        final String fileName = alarmUuid + WAV_FILE;
        final String normalizedFileName = alarmUuid + NORMALIZED_WAV_FILE;
        Observable<File> fileObservable;

        boolean exists = Utils.FileExistsInCache(normalizedFileName);
        if (exists) {
            fileObservable = Observable.just(new File(context.getCacheDir(), normalizedFileName));
        } else {
            waveForm.showLoadingIndicator();
            // Downloads under the raw name, then normalizes the file into the cache under the
            // normalized name.
            fileObservable = CloudFile.downloadFile(filePath, fileName).subscribeOn(Schedulers.io());
            fileObservable = fileObservable.map(createNormalizeFileObservable(normalizedFileName));
        }

        // Loading the samples also stores the file in audioFile, which the success handler then
        // gives to the player.
        Observable<double[]> samplesObservable = fileObservable.map(createLoadSamplesObservable());

        downloadSubscription = samplesObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<double[]>() {
                    public void call(double[] data) {
                        waveForm.setData(data, data.length);
                        // audioFile was set on the io thread by the sample loader before this
                        // main-thread callback runs.
                        mediaPlayerHelper.initPlayer(audioFile.getAbsolutePath(), playAfterDownload);
                        playButton.setVisibility(View.VISIBLE);
                        playButton.setEnabled(true);
                        playAfterDownload = false;
                        waveForm.showWave();
                    }
                }, new RestError<Throwable>() {
                    public void onError(Throwable error) {
                        showErrorWithDelay();
                        L.e("error while downloading a file " + error.toString());
                    }

                });
    }

    private Func1<File, File> createNormalizeFileObservable(final String normalizedFileName) {
        return new Func1<File, File>() {
            public File call(File audioFile) {
                File file = NormalizeSamplesTask.normalizeWavFile(audioFile);
                // The raw download is deleted whether or not normalization succeeded.
                audioFile.delete();
                File newFile = new File(LeeoApp.getAppContext().getCacheDir(), normalizedFileName);
                // Returns null when normalization produced no file or the rename into the cache
                // failed.
                if (file == null || !file.renameTo(newFile)) {
                    newFile = null;
                }
                return newFile;
            }
        };
    }

    private Func1<File, double[]> createLoadSamplesObservable() {
        return new Func1<File, double[]>() {
            public double[] call(File audioFile) {
                WaveformHelper.this.audioFile = audioFile;
                return getSamplesFromFile(audioFile);
            }
        };
    }

    private double[] getSamplesFromFile(File audioFile) {
        WavFile wavFile = null;
        try {
            wavFile = WavFile.openWavFile(audioFile);
            if (wavFile != null) {
                // Interleaved sample count, frames times channels: 1000 stereo frames give 2000
                // doubles.
                int numSamples = (int) (wavFile.getNumFrames() * wavFile.getNumChannels());
                final double[] data = new double[numSamples];
                while (wavFile.getFramesRemaining() > 0) {
                    wavFile.readFrames(data, 0, data.length);
                }
                wavFile.close();
                return data;
            }
        } catch (IOException e) {
            L.e("IOException when reading wav file " + audioFile.getPath());
        } catch (WavFileException e) {
            L.e("WavFileException when reading wav file " + audioFile.getPath());
        }

        // Reached when opening or reading throws, or when openWavFile returns null.
        return null;
    }

    public void addToView(LinearLayout listRoot) {
        // Inserts just before the current last child; with 3 children the view goes in at index 2.
        listRoot.addView(rootView, listRoot.getChildCount() - 1);
        rootView.setVisibility(View.VISIBLE);
    }

    /**
     * Detaches the root view and returns its previous parent, or null if it was not attached.
     */
    public ViewGroup removeFromCurrentView() {
        ViewGroup parent = null;
        if ((parent = (ViewGroup) rootView.getParent()) != null) {
            parent.removeView(rootView);
        }
        return parent;

    }

    public void onDestroy() {
        mediaPlayerHelper.releaseHelper();
        ObservableUtils.safeUnsubscribe(downloadSubscription);
    }

    private void initHelpers(Context context) {
        // Needs waveForm and playButton already bound, which is why the constructor calls
        // initViews first.
        mediaPlayerHelper = new MediaPlayerHelper(waveForm, playButton);
    }

    private void initViews(Context context) {
        rootView = View.inflate(context, R.layout.alert_history_list_expand_layout, null);
        // Fills the @Bind fields through the generated WaveformHelper$$ViewBinder.
        ButterKnife.bind(this, rootView);
        tryAgainView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Mixpanel.getEventTracker().sendSimpleEvent(new TryDownloadAlarmAgainEvent());
                // Retries with the url and id of the most recent downloadAudio call.
                downloadAudio(audioUrl, audioUuid);
            }
        });
        tryAgainView.setOnTouchListener(new BounceTouchEffectMedium());
    }

    public TextView getDismissedByLabel() {
        return dismissedByLabel;
    }

    public void setDismissed(boolean isDissmissed) {
        waveForm.setLayoutDismissed(isDissmissed);
    }

    public void playAfterDownload() {
        this.playAfterDownload = true;
    }

    public void stopPlayback(){
        mediaPlayerHelper.stop();
    }

    public void startPlayback(){
        mediaPlayerHelper.play();
    }

    public boolean isPlaying(){
        return mediaPlayerHelper.isPlaying();
    }
    
    private void showErrorWithDelay() {
        // Captures the current id so that a newer downloadAudio call made during the delay can
        // suppress this error.
        final String uuid = audioUuid;
        Observable.just(null).delay(DELAY_MILLISECONDS, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    public void call(Object o) {
                        // Compares references: the error only shows if audioUuid still holds the
                        // same String object that was captured.
                        if (waveForm != null && uuid == audioUuid) {
                            try {
                                waveForm.showError();
                                // Resets the player so that playback cannot use the previous file
                                // after a failed load.
                                mediaPlayerHelper.reset();
                                playButton.setVisibility(View.GONE);
                            } catch (Exception e) {
                                L.e("error in onError " + e.toString());
                            }
                        }
                    }
                });
    }
}
