// Stand-in for MPAndroidChart's Legend (v2 API): only its enabled flag is used.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
