/*
 * Shows the stored residences so the user can pick one or start creating a new one. onCreate binds
 * the views. attachListeners then wires the cancel and add buttons and subscribes to a stream
 * backed by a ContentObserver on the Location content URI. Each change reported there rebuilds the
 * adapter from a fresh DAO query through createAdapter. Picking a row opens the discover screen
 * for that location's unique id and closes this one, and onDestroy ends the observer subscription.
 */
package com.renrinex.residenceSelection;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.activeandroid.content.ContentProvider;
import com.jaeger.library.StatusBarUtil;
import com.renrinex.R;
import com.renrinex.common.activities.BaseActivity;
import com.renrinex.common.dao.LocationDAO;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.common.ui.BounceTouchEffectMedium;
import com.renrinex.discoverAndConnect.DiscoverAndConnectActivity;
import com.renrinex.menu.residenceEdit.ResidenceCreateEditActivity;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.Subscriptions;

public class ResidenceSelectionActivity extends BaseActivity implements ResidenceListAdapter.OnResidenceClickListener {

  @Bind(R.id.dc_header_cancel_button)
  TextView cancelButton;

  @Bind(R.id.residence_selection_list)
  ListView residenceList;

  @Bind(R.id.residence_selection_add_button)
  LinearLayout addToNewResidenceButton;

  private LocationDAO locationDAO;

  private Subscription locationUpdateSubscription;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_residence_selection_layout);
    StatusBarUtil.setTranslucent(this, 1);

    // Binding must come before attachListeners, which dereferences the bound buttons.
    ButterKnife.bind(this);

    // The DAO has to exist before createAdapter queries it.
    initHelpers();
    attachListeners();
    createAdapter();
  }

  private void initHelpers() {
    locationDAO = new LocationDAO();
  }

  private void attachListeners() {
    cancelButton.setOnTouchListener(new BounceTouchEffectMedium());
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    addToNewResidenceButton.setOnTouchListener(new BounceTouchEffectMedium());
    addToNewResidenceButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        createNewResidence();
      }
    });

    locationUpdateSubscription = createLocationChangeObservable()
        .subscribe(new Action1<Uri>() {
          @Override
          public void call(Uri changedUri) {
            // Changes that arrive after finish() has been called are ignored, so no adapter is
            // built for a closing screen.
            if(!isFinishing()) {
              createAdapter();
            }
          }
        }, new Action1<Throwable>() {
          @Override
          public void call(Throwable throwable) {
            throwable.printStackTrace();
          }
        });
    }

  private Observable<Uri> createLocationChangeObservable() {
    return Observable.create(new Observable.OnSubscribe<Uri>() {
      @Override
      public void call(final Subscriber<? super Uri> subscriber) {
        // new Handler() uses the looper of the subscribing thread. Here that is the main thread
        // from onCreate, so onChange and the adapter rebuild run there.
        final ContentObserver locationObserver = new ContentObserver(new Handler()) {
          @Override
          public boolean deliverSelfNotifications() {
            return false;
          }

          @Override
          public void onChange(boolean selfChange, Uri uri) {
            if(!subscriber.isUnsubscribed()) {
              subscriber.onNext(uri);
            }
          }
        };

        registerUpdateObserver(locationObserver);
        // Unsubscribing runs this action, which unregisters the observer from the content
        // resolver.
        subscriber.add(Subscriptions.create(new Action0() {
          @Override
          public void call() {
            getContentResolver().unregisterContentObserver(locationObserver);
          }
        }));
      }
    });
  }

  private void registerUpdateObserver(@NonNull ContentObserver updateContentObserver) {
    Uri locationUri = ContentProvider.createUri(Location.class, null);
    // The true flag also reports changes to URIs below the Location URI, not only to that exact
    // URI.
    getContentResolver().registerContentObserver(locationUri, true, updateContentObserver);
  }

  private void createNewResidence() {
    startActivity(ResidenceCreateEditActivity.getStartIntent(this, null));
  }

  private void createAdapter() {
    // No scheduler is set, so the DAO query, the adapter creation and setAdapter all run
    // synchronously on the calling thread. Each call builds a new adapter instead of swapping data
    // into the old one.
    loadLocations().flatMap(new Func1<List<Location>, Observable<ResidenceListAdapter>>() {
      @Override
      public Observable<ResidenceListAdapter> call(List<Location> locations) {
        ResidenceListAdapter residenceListAdapter =
            new ResidenceListAdapter(ResidenceSelectionActivity.this, locations, ResidenceSelectionActivity.this);
        return Observable.just(residenceListAdapter);
      }
    }).subscribe(new Action1<ResidenceListAdapter>() {
      @Override
      public void call(ResidenceListAdapter residenceListAdapter) {
        residenceList.setAdapter(residenceListAdapter);
      }
    }, new Action1<Throwable>() {
      @Override
      public void call(Throwable throwable) {
        throwable.printStackTrace();
      }
    });
  }

  private Observable<List<Location>> loadLocations() {
    List<Location> locationsList = locationDAO.getAllLocations();
    return Observable.just(locationsList);
  }

  @Override
  public void onResidenceClick(Location location) {
    // finish() follows so the selection screen does not stay in the back stack.
    startActivity(DiscoverAndConnectActivity.getStartIntent(this, location.getUniqueId()));
    finish();
  }

  @Override
  protected void onDestroy() {
    // Unsubscribing first unregisters the observer, so no rebuild is triggered for a destroyed
    // activity.
    unsubscribeSubscription();
    super.onDestroy();
  }

  private void unsubscribeSubscription() {
    if(locationUpdateSubscription != null) {
      locationUpdateSubscription.unsubscribe();
      locationUpdateSubscription = null;
    }
  }
}
