package com.renrinex.deviceDetails.deviceDetailsColor.ui;

import android.graphics.PointF;

public class HSVColorPicker{
    double width;
    double height;
    double lockValue;

    // NORMALIZED_CENTER is on a scale of [0..1]; center is in pixels
    static final PointF NORMALIZED_CENTER = new PointF(0.5f, 0.5f);
    private final PointF center;

    public HSVColorPicker(double width, double height, double lockValue) {
        this.width = width;
        this.height = height;
        this.lockValue = lockValue;
        this.center = new PointF( (float) width/2 , (float) height/2 );
    }

    public Hsv color_at_point(PointF p) {
        return colorAtNormalizedPoint( new PointF(p.x / (float) width, p.y / (float) height) );
    }

    public PointF point_for_color(Hsv color) {
        // Hue runs counter to the screen angle, so it is flipped; hue 0.25 gives h 0.75, an angle
        // of 270°.
        double h = 1.0 - color.getHue();  // this picker is upside down
        double s = uncurvedSaturation(color.getSaturation());

        double angle = Math.PI * h * 2;
        // Radius is half the width; saturation 1 lands on the rim.
        double distance = width * s / 2;

        double x = center.x + Math.cos(angle) * distance;
        double y = center.y + Math.sin(angle) * distance;

        return new PointF((float) x, (float) y);
    }

    // The NxM xy-plane is normalized to [0,1]x[0,1]
    // i.e. it's transformed so the top corners are (0,0) and (1,0), the bottom corners are (0,1) and (1,1)
    // the center is at 0.5 in normalized coordinates
    private Hsv colorAtNormalizedPoint(PointF point) {
        // The angle is measured in normalized space, so on a non-square view the hue does not
        // follow the on-screen angle exactly.
        float hue = (float) (1 - angleOfPoint(NORMALIZED_CENTER, point) / (2 * Math.PI));
        // Doubling maps the rim (0.5 from center) to 1; corners beyond the circle clamp to full
        // saturation.
        float d = (float) Math.min(distance(point, NORMALIZED_CENTER) * 2, 1.0);
        float uncurvedSaturation = curvedSaturation(d).floatValue();

        // Value is fixed at the lock value given at construction; only hue and saturation come
        // from the point.
        return new Hsv(hue, uncurvedSaturation, (float) lockValue);
    }

    // Convert angle into [0, 2*PI] range
    private Double angleOfPoint(PointF center, PointF point) {
        double angle = Math.atan2(point.y - center.y, point.x - center.x);
        return angle < 0 ? 2 * Math.PI + angle : angle;
    }

    // Euclidean distance between two points
    private Double distance(PointF p1, PointF p2) {
        double delta_x = p2.x - p1.x;
        double delta_y = p2.y - p1.y;
        return Math.sqrt(delta_x * delta_x + delta_y * delta_y);
    }

    // Saturation is curved a bit to fit the RadialGradient
    private Double curvedSaturation(float saturation) {
        // Inverse of uncurvedSaturation: s 0.5 gives sqrt(1 - sqrt(0.5)) ≈ 0.541, and 1 - (1 -
        // 0.541²)² ≈ 0.5 back.
        return (1 - Math.pow(1 - Math.pow(saturation, 2), 2));
    }

    private Double uncurvedSaturation(float saturation) {
        return Math.sqrt(1 - Math.sqrt(1 - saturation));
    }
}
