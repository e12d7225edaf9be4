/*
 * The single hook through which the content component fills its form for create or edit mode.
 */
package com.renrinex.menu.residenceEdit.components;

import com.renrinex.common.models.pojo.Location;

public interface ResidenceContentStrategy {
    void fillComponent(Location location);
}
