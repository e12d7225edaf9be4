// Stand-in for MPAndroidChart's AxisBase (v2 API): grid and axis-line settings shared by both axes.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {
    private int gridColor;
    private float axisLineWidth;
    private boolean drawGridLines = true;

    public void setGridColor(int gridColor) {
        this.gridColor = gridColor;
    }

    public void setAxisLineWidth(float axisLineWidth) {
        this.axisLineWidth = axisLineWidth;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    /**
     * Empty, whereas MPAndroidChart clears the axis's limit lines.
     */
    public void removeAllLimitLines() {
    }
}
