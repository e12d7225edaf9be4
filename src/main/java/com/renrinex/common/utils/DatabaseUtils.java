package com.renrinex.common.utils;

import com.activeandroid.Model;
import com.renrinex.common.debug.L;

public class DatabaseUtils {
    public static final long FAILED_TO_SAVE = -1;

    /**
     * A wrapper method around the {@link com.activeandroid.Model#save()} method
     * that logs when saving fails.
     *
     * @param model that is to be inserted or updated
     * @return the row id of the saved record or -1 if saving failed
     */
    public static long save(Model model) {
        // Returns the id from Model.save() unchanged; only -1 is treated as a failure and logged
        // with the model's class name.
        long rowId = model.save();

        if (rowId == FAILED_TO_SAVE) {
            L.e("failed to save " + model.getClass().getName());
        }

        return rowId;
    }
}
