package com.renrinex.emergencyContacts.emergencyContactMain.activities.components;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.renrinex.R;
import com.renrinex.common.Constants;
import com.renrinex.emergencyContacts.emergencyContactMain.LeeoCallerIDHelper;
import com.renrinex.emergencyContacts.emergencyContactMain.activities.EmergencyContactsActivity;
import com.renrinex.emergencyContacts.emergencyContactMain.fragments.addLeeoCallerFragment.AddLeeoCallerFragment;
import com.renrinex.emergencyContacts.emergencyContactMain.fragments.emergencyContactsListFragment.EmergencyContactsListFragment;

import java.io.File;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Class which handles the contents of the contacts list activity
 * The contents are the add leeo caller fragment and the contacts list fragment
 */
public class ContentComponent {

    /**
     * The first check fires immediately, then one every 5 seconds, for 5 checks in total, so
     * polling spans about 20 seconds.
     */
    private static final int DEFAULT_CHECK_INTERVAL_DALEY = 0;
    private static final int DEFAULT_CHECK_INTERVAL_TIME = 5;//checking each 5 seconds
    private static final int DEFAULT_CHECK_INTERVAL_RETRIES = 5;//done 5 times

    private Subscription leeoCallerIntervalSubscription;

    private final EmergencyContactsActivity activity;

    private FrameLayout topFragmentContainer;

    private LeeoCallerIDHelper addLeeoCallerIdHelper;

    public ContentComponent(EmergencyContactsActivity activity, View rootView) {
        super();
        this.activity = activity;
        findViews(rootView);
        initHelper();
    }

    private void findViews(View rootView) {
        topFragmentContainer = (FrameLayout) rootView.findViewById(R.id.top_fragment_container);
    }

    private void initHelper() {
        addLeeoCallerIdHelper = new LeeoCallerIDHelper(activity);
    }

    /**
     * Initializing the fragments for this view
     */
    public void initFragments() {
        initAddLeeoCallerFragment();
        initEmergencyContactsListFragment();
    }

    /**
     * Show the "add leeo caller fragment" if the leeo caller is not present yet, otherwise hide its container
     */
    private void initAddLeeoCallerFragment() {
        // When the caller id is already present, the top container is hidden and no fragment is
        // added to it.
        if (LeeoCallerIDHelper.checkLeeoCaller(activity, Constants.Common.LEEO_TEL)) {
            topFragmentContainer.setVisibility(View.GONE);
        } else {
            showAddLeeoCallerFragment();
        }
    }

    /**
     * Show the "add leeo caller fragment"
     */
    private void showAddLeeoCallerFragment() {
        showFragment(R.id.top_fragment_container, new AddLeeoCallerFragment());
    }

    /**
     * Init and show the "emergency contacts list fragment"
     */
    private void initEmergencyContactsListFragment() {
        showFragment(R.id.bottom_fragment_container, new EmergencyContactsListFragment());
    }

    /**
     * Show fragment
     * @param containerId resource id of the frame layout in which the fragment should be shown
     * @param fragment fragment to be shown
     */
    private void showFragment(int containerId, Fragment fragment) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        // replace() rather than add() keeps one fragment per container even though initFragments
        // runs on every resume.
        ft.replace(containerId, fragment);
        ft.commit();
    }

    /**
     * Checks if leeo caller id was added for a pre-defined period of time. If added we will hide the "Add Leeo Caller" fragment
     */
    public void startLeeoCallerCheckingInterval() {
        // A running poll is never restarted, so repeated results do not stack up several
        // intervals.
        if (leeoCallerIntervalSubscription == null) {
            leeoCallerIntervalSubscription = Observable.interval(DEFAULT_CHECK_INTERVAL_DALEY, DEFAULT_CHECK_INTERVAL_TIME, TimeUnit.SECONDS)
                    .take(DEFAULT_CHECK_INTERVAL_RETRIES)
                    .filter(new Func1<Long, Boolean>() {
                        @Override
                        public Boolean call(Long aLong) {
                            return LeeoCallerIDHelper.isLeeoCallerIDAdded(activity, Constants.Common.LEEO_TEL);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Long>() {
                        @Override
                        public void onCompleted() {
                            // Reached only after all 5 checks finish without an earlier stop,
                            // since unsubscribing in onNext prevents completion.
                            addLeeoCallerIdHelper.markAddingVcardEnd();
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onNext(Long aLong) {
                            // The first successful check ends polling, so the container is hidden
                            // only once.
                            stopLeeoCallerInterval();
                            topFragmentContainer.setVisibility(View.GONE);
                        }
                    });
        }
    }


    /**
     * Stop checking which was based on predefined interval
     */
    public void stopLeeoCallerInterval() {
        if (leeoCallerIntervalSubscription != null) {
            leeoCallerIntervalSubscription.unsubscribe();
            leeoCallerIntervalSubscription = null;
        }
    }

    /**
     * Makes the leeo vcard file accessible and sends the intent to add it
     */
    public void addLeeoVcard() {
        // Preparing the file runs on the io scheduler; sendIntentRequest is then called on that
        // same background thread.
        addLeeoCallerIdHelper.makeFileAccessible(R.raw.leeo_alert)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<File>() {
                    @Override
                    public void call(File file) {
                        addLeeoCallerIdHelper.sendIntentRequest(file);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }
}
