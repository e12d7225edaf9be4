/*
 * Repository for ETag records, adding nothing to the generic Repo operations.
 */
package com.renrinex.common.repos;

import com.renrinex.common.models.pojo.ETag;

public interface ETagRepo extends Repo<ETag> {
}
