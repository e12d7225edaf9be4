/*
 * Robolectric unit tests of the rules under the detail screens. They check how
 * `AggregatedReadingsDAO` windows and orders stored readings per device, and how `HSVColorPicker`
 * maps colours to wheel points and back. They also cover `Hsv` conversion to and from int colours,
 * the JSON `HsvColor` sends, and how Gson reads a `ColorUpdate`.
 */
package com.renrinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.graphics.PointF;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.renrinex.common.dao.AggregatedReadingsDAO;
import com.renrinex.deviceDetails.deviceDetailsClimate.backend.AggregatedReadings;
import com.renrinex.deviceDetails.deviceDetailsColor.models.ColorUpdate;
import com.renrinex.deviceDetails.deviceDetailsColor.ui.HSVColorPicker;
import com.renrinex.deviceDetails.deviceDetailsColor.ui.Hsv;
import com.renrinex.deviceDetails.deviceDetailsColor.ui.HsvColor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The rules the device detail jobs rest on: the stored readings' windows, the colour wheel's geometry, the colour messages. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDetailsRulesTest {

    @Test
    public void storedReadingsAreReadPerDeviceOldestFirstWithinTheDayOrWeekKeepingTheNewest() {
        long now = System.currentTimeMillis(), minute = 60000;
        // The 8-day-old row falls outside the week. The 3-day-old row falls outside the day, and
        // the row for "other" must never appear for "a".
        new AggregatedReadings(now - 8 * 24 * 60 * minute, 1, 1, "a").save();
        new AggregatedReadings(now - 3 * 24 * 60 * minute, 2, 2, "a").save();
        new AggregatedReadings(now - 5 * minute, 3, 3, "other").save();
        // Rows every 5 minutes, from 725 minutes ago up to 5 minutes ago; the second argument
        // comes back as `getAvgTemp`, here 10 + i.
        for (int i = 145; i >= 1; i--) {
            new AggregatedReadings(now - i * 5 * minute, 10 + i, 50, "a").save();
        }
        List<AggregatedReadings> day = new AggregatedReadingsDAO().getLast24HItems("a");
        // All 145 rows lie within 24 hours, yet the day keeps 144. The oldest, from 725 minutes
        // ago, is dropped, and the rest come oldest first.
        assertEquals(144, day.size());
        assertEquals(now - 144 * 5 * minute, day.get(0).getTimeStamp());
        assertEquals(now - 5 * minute, day.get(143).getTimeStamp());
        List<AggregatedReadings> week = new AggregatedReadingsDAO().getLastWeekItems("a");
        // The week keeps all 145 recent rows plus the 3-day-old one, which comes first with
        // average temperature 2.
        assertEquals(146, week.size());
        assertEquals(2f, week.get(0).getAvgTemp(), 0);
        // The last item is the newest row, from 5 minutes ago with 11. An unknown device gives
        // null.
        assertEquals(11f, new AggregatedReadingsDAO().getLastItem("a").getAvgTemp(), 0);
        assertNull(new AggregatedReadingsDAO().getLastItem("none"));
    }

    @Test
    public void theWheelMapsHueToAngleAndSaturationToRadiusBothWays() {
        // A 200 × 200 wheel centred at (100, 100) with radius 100, whose colours all take the
        // value 0.7.
        HSVColorPicker picker = new HSVColorPicker(200, 200, 0.7);
        PointF up = picker.point_for_color(new Hsv(0.25f, 1f, 0.2f));
        // Hue 0.25 at full saturation lands at the top centre, (100, 0).
        assertEquals(100, up.x, 0.01);
        assertEquals(0, up.y, 0.01);
        Hsv back = picker.color_at_point(picker.point_for_color(new Hsv(0.6f, 0.5f, 0.2f)));
        assertEquals(0.6f, back.getHue(), 1e-3);
        assertEquals(0.5f, back.getSaturation(), 1e-3);
        // The round trip keeps hue and saturation, but the value becomes the picker's 0.7, not the
        // 0.2 given.
        assertEquals(0.7f, back.getValue(), 1e-6);
        assertEquals(0f, picker.color_at_point(new PointF(100, 100)).getSaturation(), 1e-6);
        // The centre has no saturation. The corner (199, 199) lies about 140 from the centre, past
        // the rim, and still reads as saturation 1.
        assertEquals(1f, picker.color_at_point(new PointF(199, 199)).getSaturation(), 1e-6);
    }

    @Test
    public void coloursConvertFromAndToPlainColoursAtFullBrightnessAndGoOutAsLightControl() {
        // Dark green (0, 128, 0) reads as hue 1/3, full saturation and value 128/255. `toColor`
        // gives full-brightness green, 0xFF00FF00.
        Hsv green = Hsv.fromInt(Color.rgb(0, 128, 0));
        assertEquals(1 / 3f, green.getHue(), 1e-3);
        assertEquals(1f, green.getSaturation(), 1e-6);
        assertEquals(128 / 255f, green.getValue(), 1e-3);
        assertEquals(Color.GREEN, green.toColor());
        // The light-control message nests hue, saturation and value under `hsv`.
        assertEquals(JsonParser.parseString("{\"type\":\"light-control\",\"hsv\":{\"hue\":0.5,\"saturation\":0.25,\"value\":1.0}}"),
                JsonParser.parseString(new HsvColor(new Hsv(0.5f, 0.25f, 1f)).toJson()));
    }

    @Test
    public void aColourUpdateReadsItsColourUnderEachOfItsThreeKeys() {
        // The same colour, with keys `color_hue`, `color_saturation` and `value`, must parse alike
        // under `hsv`, `data` or `user_color`.
        for (String key : new String[]{"hsv", "data", "user_color"}) {
            ColorUpdate update = new Gson().fromJson("{\"type\":\"user-color\",\"" + key
                    + "\":{\"color_hue\":0.5,\"color_saturation\":0.25,\"value\":0.75}}", ColorUpdate.class);
            assertEquals(key, "user-color", update.getType());
            assertEquals(key, 0.5f, update.getHsv().getHue(), 0);
            assertEquals(key, 0.25f, update.getHsv().getSaturation(), 0);
            assertEquals(key, 0.75f, update.getHsv().getValue(), 0);
        }
    }
}
