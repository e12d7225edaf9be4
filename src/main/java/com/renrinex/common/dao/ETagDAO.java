/*
 * ETagRepo backed by the ActiveAndroid table. Items are found by the uuid column, listed in full,
 * or removed through the model's own delete.
 */
package com.renrinex.common.dao;

import com.activeandroid.query.Select;
import com.renrinex.common.models.pojo.ETag;
import com.renrinex.common.repos.ETagRepo;

import java.util.List;

public class ETagDAO implements ETagRepo {

    @Override
    public ETag getItem(String tag) {
        // Returns null when no row has this uuid.
        return new Select().from(ETag.class).where("uuid = ?", tag).executeSingle();
    }

    @Override
    public List<ETag> getAllItems() {
        return new Select().from(ETag.class).execute();
    }

    @Override
    public void update(ETag item) {

    }

    @Override
    public void deleteItem(ETag eTag) {
        eTag.delete();
    }

}
