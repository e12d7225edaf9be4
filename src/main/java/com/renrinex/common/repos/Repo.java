/*
 * Generic storage contract: lookup by string id, list all, update and delete.
 */
package com.renrinex.common.repos;

import java.util.List;

public interface Repo<T> {
    T getItem(String id);

    List<T> getAllItems();

    void update(T item);

    void deleteItem(T item);
}
