/*
 * Keeps the signed-in user for the app in one shared instance and drives its login, registration,
 * logout and profile updates. Login and registration run REST calls on an io thread and store the
 * returned credentials. They then start the update channel listener, the removal listener and the
 * registration service, and fetch all data before reporting to the AuthCallback on the main
 * thread. The cached currentUser is filled lazily from the DAO and set back to null by logout and
 * clearUser, so later reads go back to storage. Failure messages are picked from string resources
 * by the type of error.
 */
package com.renrinex.common.helpers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renrinex.LeeoApp;
import com.renrinex.R;
import com.renrinex.common.RestError;
import com.renrinex.common.dao.UserDAO;
import com.renrinex.common.models.AuthParams;
import com.renrinex.common.models.User;
import com.renrinex.common.pushNotifications.PubnubManager;
import com.renrinex.common.pushNotifications.RegistrationIntentService;
import com.renrinex.common.pushNotifications.RemoveModelListener;
import com.renrinex.common.pushNotifications.UserChannelListener;
import com.renrinex.common.rest.RestCallback;
import com.renrinex.common.rest.RestUserHelper;
import com.renrinex.common.tracking.Mixpanel;
import com.renrinex.common.tracking.events.AccountCreatedEvent;
import com.renrinex.common.utils.ErrorMessageWrapper;

import java.util.concurrent.locks.ReentrantLock;

import retrofit2.adapter.rxjava.HttpException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class UserHelper {
    /**
     * Taken only by updateLocalUser; the other reads and writes of currentUser do not use it.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private final UserDAO userDAO = new UserDAO();
    private final RestUserHelper restUserHelper = new RestUserHelper();
    private final FetchHelper fetchHelper = new FetchHelper();
    /**
     * HTTP status that getErrorMessage treats as wrong credentials.
     */
    private static final int HTTP_BAD_REQUEST_CDODE = 400;

    /**
     * Cache of the stored user; null means not loaded yet or cleared, and getCurrentUser then
     * reloads it from the DAO.
     */
    private User currentUser;

    /**
     * Outcome of login, register and logout, given either as success or as a message ready to
     * show.
     */
    public interface AuthCallback {
        void onSuccess();

        void onFail(String errorMessage);
    }

    /**
     * Private, so the only instance is the one held by SingletonHolder.
     */
    private UserHelper() {}

    public static UserHelper getInstance() {
        return SingletonHolder.instance;
    }

    public User getCurrentUser() {
        // When the DAO holds no user this stays null, so each call tries the load again until a
        // user is stored.
        if (currentUser == null) {
            currentUser = userDAO.loadUser();
        }

        return currentUser;
    }

    public void login(String email, String password, final AuthCallback callback) {

        // The doOnNext side effects run before fetchAll, so credentials are stored and the
        // listeners are running when the data fetch starts; a failure at any step skips the rest
        // and ends in onError.
        restUserHelper.login(email, password)
                      .doOnNext(new Action1<User>() {
                          @Override
                          public void call(User user) {
                              userDAO.storeUserCredentials(user);
                              UserChannelListener.start(user.getUpdatesChannel());
                              RemoveModelListener.getInstance().register();
                              LeeoApp.getAppContext().startService(new Intent(LeeoApp.getAppContext(), RegistrationIntentService.class));
                          }
                      })
                      .flatMap(new Func1<User, Observable<Void>>() {
                          @Override
                          public Observable<Void> call(User user) {
                              // fetchAll emits Void, so onNext does nothing and success is
                              // signalled only by onCompleted.
                              return fetchHelper.fetchAll(user);
                          }
                      })
                      .subscribeOn(Schedulers.io())
                      .observeOn(AndroidSchedulers.mainThread())
                      .subscribe(new Subscriber<Void>() {
                          @Override
                          public void onCompleted() {
                              // The user is read back from the DAO, so tracking is set up with
                              // what was stored rather than with the raw response.
                              User user = userDAO.loadUser();
                              Mixpanel.getEventTracker().setup(user);
                              if (callback != null) {
                                  callback.onSuccess();
                              }
                          }

                          @Override
                          public void onError(Throwable e) {
                              e.printStackTrace();

                              if (callback != null) {
                                  callback.onFail(getErrorMessage(e));
                              }
                          }

                          @Override
                          public void onNext(Void aVoid) {
                          }
                      });
    }

    /**
     * For an HttpException, status 400 gives the invalid email or password message and any other
     * status gives the general retry message. Other errors go through ErrorMessageWrapper with the
     * general message as the default. Example: a 500 response yields general_error_try_again.
     */
    private String getErrorMessage(Throwable error) {
        String message;
        if (error instanceof HttpException) {
            HttpException httpException = (HttpException) error;
            if (httpException.code() == HTTP_BAD_REQUEST_CDODE) {
                message = LeeoApp.getAppContext().getString(R.string.invalid_email_or_password);
            } else {
                message = LeeoApp.getAppContext().getString(R.string.general_error_try_again);
            }
        } else {
            message = LeeoApp.getAppContext().getString(
                    ErrorMessageWrapper.getErrorMessage(error, R.string
                            .general_error_try_again));
        }
        return message;
    }

    /**
     * When no user is stored, no request is made and the callback is not called. Local data is
     * deleted and push and tracking state cleared only after the server logout succeeds.
     */
    public void logout(final AuthCallback callback) {
        User user = getCurrentUser();

        if (user != null) {
            String authToken = user.getAuthenticationToken();
            restUserHelper.logout(authToken, new RestCallback<Void>() {
                @Override
                public void onSuccess(Void responseData) {
                    // The user is read again inside the callback rather than captured earlier. If
                    // clearUser has already run, this returns null and the delete is skipped.
                    User user = getCurrentUser();
                    if (user != null) {
                        user.delete();
                    }
                    // Forces the next getCurrentUser to reload from the DAO.
                    currentUser = null;
                    PubnubManager.getManager().unsubscribeFromUserChannel();
                    PubnubManager.getManager().unregisterGcmForChannel();
                    Mixpanel.getEventTracker().clear();
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onFail(Throwable error) {
                    if (callback != null) {
                        // The error goes through RestError, whose onError turns it into a message
                        // with getErrorMessage.
                        new RestError<Throwable>() {
                            @Override
                            public void onError(Throwable error) {
                                callback.onFail(getErrorMessage(error));
                            }
                        }.call(error);
                    }
                }
            });
        }
    }

    /**
     * Creates the account, logs in with the same email and password to get credentials, stores
     * them and starts the listeners, sends the phone number and terms version, stores the updated
     * user, then fetches all data. Any failure stops the chain and goes to onError.
     */
    public void register(final AuthParams authParams, final AuthCallback callback) {
        restUserHelper.register(authParams)
                      .doOnNext(new Action1<User>() {
                          @Override
                          public void call(User user) {
                              // The registration response is stored first; storeUserCredentials
                              // after the login step then writes the login response.
                              userDAO.update(user);
                          }
                      })
                      .flatMap(new Func1<User, Observable<User>>() {

                          @Override
                          public Observable<User> call(User user) {
                              // The user from the registration response is not used; a new login
                              // with the same email and password supplies the user with
                              // credentials.
                              return restUserHelper.login(authParams.getEmail(),
                                      authParams.getPassword());
                          }
                      })
                      .flatMap(new Func1<User, Observable<User>>() {
                          @Override
                          public Observable<User> call(User newUser) {

                              userDAO.storeUserCredentials(newUser);
                              UserChannelListener.start(newUser.getUpdatesChannel());
                              RemoveModelListener.getInstance().register();
                              LeeoApp.getAppContext().startService(new Intent(LeeoApp.getAppContext(), RegistrationIntentService.class));

                              // Has to come after storeUserCredentials, because
                              // updatePhoneAndTOSVersion loads the user and its token from the
                              // DAO.
                              return updatePhoneAndTOSVersion(authParams);
                          }
                      })
                      .flatMap(new Func1<User, Observable<Void>>() {
                          @Override
                          public Observable<Void> call(User updatedUser) {
                              userDAO.update(updatedUser);

                              // Read back from the DAO, so fetchAll gets the stored user instead
                              // of the raw update response.
                              User user = userDAO.loadUser();

                              return fetchHelper.fetchAll(user);
                          }
                      })
                      .subscribeOn(Schedulers.io())
                      .observeOn(AndroidSchedulers.mainThread())
                      .subscribe(new Subscriber<Void>() {
                          @Override
                          public void onCompleted() {
                              User user = userDAO.loadUser();
                              Mixpanel.getEventTracker().setup(user);
                              Mixpanel.getEventTracker().sendSimpleEvent(new AccountCreatedEvent());
                              if (callback != null) {
                                  callback.onSuccess();
                              }
                          }

                          @Override
                          public void onError(Throwable e) {
                              e.printStackTrace();

                              if (callback != null) {
                                  Context context = LeeoApp.getAppContext();
                                  // Any HttpException from any step, including the login and the
                                  // profile update, is shown as an existing email; other errors
                                  // fall back to the account creation failed message.
                                  if (e instanceof HttpException) {
                                      callback.onFail(context.getString(R.string.email_already_exists));
                                  } else {
                                      callback.onFail(context.getString(ErrorMessageWrapper.getErrorMessage
                                                      (e,
                                                              R.string.account_creation_failed))
                                      );
                                  }
                              }
                          }

                          @Override
                          public void onNext(Void aVoid) {
                          }
                      });
    }

    /**
     * Requires a user already stored with credentials, as register does just before calling it.
     * Sets a fixed terms version and the phone number from the params, then sends the user with
     * its stored token.
     */
    private Observable<User> updatePhoneAndTOSVersion(final AuthParams authParams) {
        User user = userDAO.loadUser();
        user.setAcceptedTermsVersion("1.0");
        user.setPhoneNumber(authParams.getPhoneNumber());

        return restUserHelper.update(user.getAuthenticationToken(), user);
    }

    /**
     * Wraps the three values in AuthParams and runs the same registration chain.
     */
    public void register(final String email, final String password, String userName, final AuthCallback callback) {
        AuthParams authParams = new AuthParams(email, password, userName);
        register(authParams, callback);
    }

    /**
     * Only the subscribe thread is set; callers choose where results are observed.
     */
    public Observable<Void> changePassword(String authToken, String userId, String oldPassword,
                                           String newPassword) {
        return restUserHelper.changePassword(authToken, userId, oldPassword, newPassword)
                             .subscribeOn(Schedulers.io());
    }

    /**
     * Uses the token of the cached user, so a user must be logged in. Nothing here stores the
     * returned user locally.
     */
    public Observable<User> updateOnlineUser(User user) {
        String authToken = getCurrentUser().getAuthenticationToken();
        return (restUserHelper.update(authToken, user));
    }

    /**
     * Stores the user, then reloads the cache from the DAO under the lock, so the cache holds what
     * was stored rather than the object passed in.
     */
    public void updateLocalUser(User newUser) {
        lock.lock();

        try {
            userDAO.update(newUser);
            currentUser = userDAO.loadUser();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Logged in means a stored user with a non-empty token; a null or empty token counts as logged
     * out.
     */
    public boolean isUserLogged() {
        User user = getCurrentUser();
        return user != null && !TextUtils.isEmpty(user.getAuthenticationToken());
    }

    public void clearUser() {
        // With no stored user, as when it was already cleared, there is nothing to delete.
        User user = getCurrentUser();
        if (user != null) {
            user.delete();
        }
        currentUser = null;
    }

    /**
     * The instance is created when the holder class is first used, and class initialization runs
     * it once even when first calls come at the same time.
     */
    private static class SingletonHolder {
        private static final UserHelper instance = new UserHelper();
    }
}
