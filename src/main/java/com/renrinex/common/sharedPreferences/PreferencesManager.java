/*
 * Keeps a few app settings in one private SharedPreferences file: previous colors as a JSON
 * string, the last history mode, a welcome last-shown time and the first residence uuid. A single
 * instance, obtained through getInstance, serializes every read and write with one shared lock.
 * Writes use apply, so they reach memory at once and reach disk in the background.
 */
package com.renrinex.common.sharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrinex.LeeoApp;

import java.util.concurrent.locks.ReentrantLock;

public final class PreferencesManager
{

    private static final String KEY_PREVIOUS_COLORS = "KEY_PREVIOUS_COLORS";
    private static final String KEY_LAST_HISTORY_MODE = "KEY_LAST_HISTORY_MODE";
    private static final String KEY_WELCOME_LAST_SHOWN_AT = "KEY_WELCOME_LAST_SHOWN_AT";
    private static final String KEY_FIRST_RESIDENCE_UUID = "KEY_FIRST_RESIDENCE_UID";

    private final SharedPreferences prefs;

    private final ReentrantLock lock = new ReentrantLock();

    /**
     * The holder class is initialized on the first getInstance call, so the instance and its
     * preferences are created lazily and only once, under the JVM's class-initialization rules.
     */
    private static class SingletonHolder
    {
        private static final PreferencesManager INSTANCE = new PreferencesManager();
    }

    private PreferencesManager()
    {
        // The application context must already be available when the instance is first created.
        prefs = LeeoApp.getAppContext().getSharedPreferences("leeo_prefs",
                Context.MODE_PRIVATE);
    }

    public static PreferencesManager getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    public void setPreviousColorsJson(String previousColorsJson)
    {
        lock.lock();
        try
        {
            // apply returns before the disk write, so the lock orders only the in-memory edits.
            prefs.edit().putString(KEY_PREVIOUS_COLORS, previousColorsJson).apply();
        }
        finally
        {
            lock.unlock();
        }
    }

    public String getPreviousColorsJson()
    {
        lock.lock();
        try
        {
            // Returns the empty string when nothing is stored, so a caller parsing the JSON must
            // handle that case.
            return prefs.getString(KEY_PREVIOUS_COLORS, "");
        }
        finally
        {
            lock.unlock();
        }
    }

    public void setLastHistoryMode(int mode)
    {
        lock.lock();
        try
        {
            prefs.edit().putInt(KEY_LAST_HISTORY_MODE, mode).apply();
        }
        finally
        {
            lock.unlock();
        }
    }

    public int getLastHistoryMode()
    {
        lock.lock();
        try
        {
            // Reading a value stored under this key with a different type throws
            // ClassCastException, which is caught below and reported as 0.
            return prefs.getInt(KEY_LAST_HISTORY_MODE, 0);
        }
        catch (ClassCastException e)
        {
            return 0;
        }
        finally
        {
            lock.unlock();
        }
    }

    public void setWelcomeLastShownAt(long time)
    {
        lock.lock();
        try
        {
            prefs.edit().putLong(KEY_WELCOME_LAST_SHOWN_AT, time).apply();
        }
        finally
        {
            lock.unlock();
        }
    }

    public long getWelcomeLastShownAt()
    {
        lock.lock();
        try
        {
            // A missing value and a mistyped value both come back as 0, so 0 stands for no
            // recorded time.
            return prefs.getLong(KEY_WELCOME_LAST_SHOWN_AT, 0);
        }
        catch (ClassCastException e)
        {
            return 0;
        }
        finally
        {
            lock.unlock();
        }
    }

    public String getFirstResidenceUuid()
    {
        lock.lock();
        try
        {
            // Returns null when no uuid is stored, which is also the state after
            // removeFirstResidenceUuid.
            return prefs.getString(KEY_FIRST_RESIDENCE_UUID, null);
        }
        finally
        {
            lock.unlock();
        }
    }

    public void setFirstResidenceUuid(String firstResidenceUuid)
    {
        lock.lock();
        try
        {
            prefs.edit().putString(KEY_FIRST_RESIDENCE_UUID, firstResidenceUuid).apply();
        }
        finally
        {
            lock.unlock();
        }
    }

    public void removeFirstResidenceUuid()
    {
        lock.lock();
        try
        {
            prefs.edit().remove(KEY_FIRST_RESIDENCE_UUID).apply();
        }
        finally
        {
            lock.unlock();
        }
    }
}
