// Stand-in for PolygonImageView: a plain ImageView; the shadow it is given becomes the View elevation.
package net.grobas.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PolygonImageView extends ImageView {

    public PolygonImageView(Context context) {
        super(context);
    }

    public PolygonImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addShadowResource(float radius, float offsetX, float offsetY, int colorRes) {
        // The offsets and colour are ignored.
        setElevation(radius);
    }
}
