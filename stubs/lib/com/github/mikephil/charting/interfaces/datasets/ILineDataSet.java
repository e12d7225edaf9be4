// Stand-in for MPAndroidChart's ILineDataSet (v2 API): the entry operations callers use on a line set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {
    boolean addEntry(Entry e);

    void clear();

    int getEntryCount();
}
