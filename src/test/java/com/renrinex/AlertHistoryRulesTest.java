/*
 * Checks, without any network, the rules behind alert history against models saved straight into
 * the local database: the message, icon, state and location each alarm or alert row derives, the
 * merged list order, how alert data and id lists are flattened into stored strings, and how WAV
 * clips are written, read and normalized. Every test starts from one residence "home" holding
 * device "dev" with a temperature and a humidity sensor, and one contact. The alarm and alert
 * helpers save each model before wrapping it, so an item can resolve its device, sensor and
 * location from those saved rows.
 */
package com.renrinex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.activeandroid.Model;
import com.google.gson.Gson;
import com.renrinex.alertHistory.AlertHistoryActivity;
import com.renrinex.alertHistory.AlertHistoryItem;
import com.renrinex.common.dao.AlarmDAO;
import com.renrinex.common.dao.AlertDAO;
import com.renrinex.common.mediPlayer.NormalizeSamplesTask;
import com.renrinex.common.models.pojo.Alarm;
import com.renrinex.common.models.pojo.Alert;
import com.renrinex.common.models.pojo.Contact;
import com.renrinex.common.models.pojo.Device;
import com.renrinex.common.models.pojo.Location;
import com.renrinex.common.models.pojo.Sensor;
import com.renrinex.common.sound.WavFile;
import com.renrinex.common.utils.AlertDataSerializer;
import com.renrinex.common.utils.UtilListSerializer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/** The rules alert history rests on: row texts and icons, the list's order, stored fields, WAV clips. */
public class AlertHistoryRulesTest extends AppTestBase {
    private static final Gson GSON = new Gson();

    @Before
    public void residenceWithDevice() {
        model(Location.class, "{'unique_id':'home','name':'Home'}");
        model(Device.class, "{'unique_id':'dev','name':'Kitchen','location_unique_id':'home'}");
        model(Sensor.class, "{'unique_id':'temp','type':'Temperature','device_unique_id':'dev'}");
        model(Sensor.class, "{'unique_id':'hum','type':'Humidity','device_unique_id':'dev'}");
        model(Contact.class, "{'id':7,'unique_id':'ann','name':'Ann'}");
    }

    private static <T extends Model> T model(Class<T> type, String json) {
        // Single quotes keep the JSON readable inside Java strings; they become double quotes
        // before Gson parses it, and saving lets later lookups by unique_id find the model.
        T model = GSON.fromJson(json.replace('\'', '"'), type);
        model.save();
        return model;
    }

    private static AlertHistoryItem alarm(String type, String state, String confirmed, String by) {
        // The unique_id joins type and state, so each combination saved is a row of its own;
        // confirmed_by names the contact who acted.
        return new AlertHistoryItem(model(Alarm.class, "{'unique_id':'" + type + state + "','sensor_type':'" + type + "','state':'"
                + state + "','confirmed':'" + confirmed + "','confirmed_by':'" + by + "','unique_device_ids':['dev'],'updated_at':0}"));
    }

    private static AlertHistoryItem alert(String type, String sensor, boolean read, String message) {
        // The unique_id joins type and read flag; data points the alert at the device and one of
        // its sensors.
        return new AlertHistoryItem(model(Alert.class, "{'unique_id':'" + type + read + "','alert_type':'" + type + "','read':" + read
                + ",'message':'" + message + "','data':{'device_unique_id':'dev','sensor_unique_ids':['" + sensor + "']}}"));
    }

    @Test
    public void alarmRowsByTypeAndState() {
        // Each alarm type has one message; its icon switches to a grey one once the state is
        // deactivated.
        String[][] cases = {{"smoke", "Smoke alarm detected"}, {"co", "CO alarm detected"}, {"water", "Water alarm detected"}};
        int[][] icons = {{R.drawable.red_circle_fire_icon, R.drawable.alarm_icon_fire_grey},
                {R.drawable.alarm_icon_co, R.drawable.alarm_icon_co_grey}, {R.drawable.red_circle_water_icon, R.drawable.alarm_icon_water_grey}};
        for (int i = 0; i < cases.length; i++) {
            AlertHistoryItem active = alarm(cases[i][0], "active", "false", "ann");
            assertEquals(cases[i][1], active.getMessage());
            assertEquals(icons[i][0], active.getIcon());
            assertTrue(active.isActive());
            AlertHistoryItem dismissed = alarm(cases[i][0], "deactivated", "false", "ann");
            assertEquals(icons[i][1], dismissed.getIcon());
            assertFalse(dismissed.isActive());
        }
        // Confirmed written as "TRUE" still counts, so the text says Verified; confirmed_by "7"
        // matches the contact whose id is 7.
        AlertHistoryItem verified = alarm("co", "deactivated", "TRUE", "7");
        // An alarm's location is the residence name alone, while an alert's adds the device name.
        assertEquals("Home", verified.getLocationDescription());
        assertEquals("home", verified.getLocationUuid());
        assertTrue(verified.getDismissedMessage(), verified.getDismissedMessage().matches("Verified by Ann on \\d\\d/\\d\\d/\\d\\d at .*"));
        // An unconfirmed dismissal reads Dismissed by, here with the contact matched by its
        // unique_id "ann".
        assertTrue(alarm("co", "deactivated", "false", "ann").getDismissedMessage().startsWith("Dismissed by Ann on "));
    }

    @Test
    public void alertRowsByTypeAndState() {
        AlertHistoryItem over = alert("above_threshold", "temp", false, "Kitchen has detected a temperature level above 75.");
        // The title is expected to come from the temperature sensor and the 75 in the message, not
        // from the message text as a whole.
        assertEquals("Temperature Over 75", over.getMessage());
        assertEquals(R.drawable.temperature_active, over.getIcon());
        assertEquals("Home - Kitchen", over.getLocationDescription());
        assertEquals("home", over.getLocationUuid());
        AlertHistoryItem under = alert("below_threshold", "hum", true, "Kitchen has detected a humidity level below 30.");
        assertEquals("Humidity Under 30", under.getMessage());
        // A read alert is inactive and uses the sensor's inactive icon.
        assertEquals(R.drawable.humidity_inactive, under.getIcon());
        assertFalse(under.isActive());
        assertEquals("Check The Sensor", alert("contact_dismissed", "temp", false, "check the sensor").getMessage());
        assertEquals("Device connection lost", alert("device_lost_connection", "temp", false, "").getMessage());
        assertEquals("Device connection restored", alert("device_regained_connection", "temp", false, "").getMessage());
        // is_low yields an empty message, while an unknown type such as firmware yields null.
        assertEquals("", alert("is_low", "temp", false, "").getMessage());
        assertNull(alert("firmware", "temp", false, "").getMessage());
    }

    @Test
    public void historyListsTheFiveNewestOfEachKindNewestFirst() {
        // Alarms are created at 10, 20 up to 60 and alerts at 15, 25 up to 65, so the two kinds
        // interleave by created_at.
        for (int i = 1; i <= 6; i++) {
            model(Alarm.class, "{'unique_id':'alarm" + i + "','sensor_type':'smoke','state':'deactivated','unique_device_ids':['dev'],'created_at':" + (10 * i) + "}");
            model(Alert.class, "{'unique_id':'alert" + i + "','alert_type':'is_low','read':true,'created_at':" + (10 * i + 5)
                    + ",'data':{'device_unique_id':'dev','sensor_unique_ids':['temp']}}");
        }
        ListView list = open(new Intent(RuntimeEnvironment.getApplication(), AlertHistoryActivity.class))
                .findViewById(R.id.alert_history_content_recycler_view);
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) order.append(((AlertHistoryItem) list.getAdapter().getItem(i)).getUuid()).append(' ');
        // Only the five newest of each kind show, merged newest first: alert6 at 65, alarm6 at 60,
        // down to alarm2 at 20; alarm1 and alert1 drop out.
        assertEquals("alert6 alarm6 alert5 alarm5 alert4 alarm4 alert3 alarm3 alert2 alarm2 ", order.toString());
    }

    @Test
    public void storedFieldsRoundTrip() {
        AlertDataSerializer data = new AlertDataSerializer();
        Alert.Data alertData = GSON.fromJson("{\"device_unique_id\":\"dev\",\"sensor_unique_ids\":[\"temp\",\"hum\"]}", Alert.Data.class);
        // Serializing keeps the device and only the first sensor, joined by a comma, so "hum" is
        // lost.
        assertEquals("dev,temp", data.serialize(alertData));
        Alert.Data back = (Alert.Data) data.deserialize("dev,temp");
        assertEquals("dev", back.getDeviceUUID());
        assertEquals(Arrays.asList("temp"), back.getSensorsUniqueIds());
        // The text "null" in the device slot reads back as a null device.
        assertNull(((Alert.Data) data.deserialize("null,temp")).getDeviceUUID());
        assertNull(data.serialize(null));

        UtilListSerializer list = new UtilListSerializer();
        assertEquals(Arrays.asList("dev", "other dev"), list.deserialize(list.serialize(Arrays.asList("dev", "other dev"))));
        // An empty list is stored as null, and null reads back as null.
        assertNull(list.serialize(Arrays.asList()));
        assertNull(list.deserialize(null));

        model(Alarm.class, "{'unique_id':'two','unique_device_ids':['dev','hall']}");
        // An alarm's device id list survives a save and a lookup whole.
        assertEquals(Arrays.asList("dev", "hall"), new AlarmDAO().getAlarmByUuid("two").getUniqueDeviceIds());
        alert("is_low", "hum", false, "");
        Alert stored = new AlertDAO().getNewest(1).get(0);
        assertEquals("dev", stored.getData().getDeviceUUID());
        assertEquals(Arrays.asList("hum"), stored.getData().getSensorsUniqueIds());
    }

    @Test
    public void wavFilesWriteReadAndNormalize() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File stereo = new File(dir, "stereo.wav");
        WavFile out = WavFile.newWavFile(stereo, 2, 3, 16, 8000);
        // Two channels, three frames, 16 bits at 8000 Hz; asking for four frames writes only the
        // three the file holds, and the seventh short is never used.
        assertEquals(3, out.writeFrames(new short[]{1000, -1000, 3000, -3000, 16384, -16384, 7}, 0, 4));
        out.close();
        WavFile in = WavFile.openWavFile(stereo);
        assertEquals(2, in.getNumChannels());
        assertEquals(8000, in.getSampleRate());
        double[] samples = new double[6];
        // Asking for five frames from a three-frame file reads three; 16-bit samples scale by
        // 1/32768, so 16384 reads as 0.5.
        assertEquals(3, in.readFrames(samples, 0, 5));
        assertArrayEquals(new double[]{1000 / 32768.0, -1000 / 32768.0, 3000 / 32768.0, -3000 / 32768.0, 0.5, -0.5}, samples, 1e-9);
        in.close();

        File bytes = new File(dir, "bytes.wav");
        out = WavFile.newWavFile(bytes, 1, 3, 8, 8000);
        out.writeFrames(new short[]{-128, 0, 127}, 0, 3);
        out.close();
        // A 44-byte header, three 8-bit samples and one pad byte that brings the data chunk to an
        // even length, as RIFF requires.
        assertEquals(44 + 4, bytes.length());
        short[] read = new short[3];
        WavFile.openWavFile(bytes).readFrames(read, 0, 3);
        assertArrayEquals(new short[]{-128, 0, 127}, read);

        short[] offset = {2000, 4000, 2000, 4000};
        NormalizeSamplesTask.normalizeSamplesBuffer(offset);
        // The buffer's mean, 3000, is removed and the rest stretched to full scale, so ±1000
        // becomes ±32767.
        assertArrayEquals(new short[]{-32767, 32767, -32767, 32767}, offset);
        short[] silent = {0, 0};
        NormalizeSamplesTask.normalizeSamplesBuffer(silent);
        // An all-zero buffer stays all zero.
        assertArrayEquals(new short[]{0, 0}, silent);

        read = new short[6];
        WavFile.openWavFile(NormalizeSamplesTask.normalizeWavFile(stereo)).readFrames(read, 0, 3);
        // The clip's mean is already zero and its peak 16384, so each sample is scaled by
        // 32767/16384 and cut toward zero: 1000 becomes 1999, 3000 becomes 5999, 16384 becomes
        // 32767.
        assertArrayEquals(new short[]{1999, -1999, 5999, -5999, 32767, -32767}, read);
        File wide = new File(dir, "wide.wav");
        WavFile.newWavFile(wide, 1, 1, 24, 8000).close();
        // A 24-bit clip, like a file that is not a WAV at all, makes normalizeWavFile return null.
        assertNull(NormalizeSamplesTask.normalizeWavFile(wide));
        File text = new File(dir, "text.wav");
        try (FileOutputStream stream = new FileOutputStream(text)) {
            stream.write("not a recording".getBytes());
        }
        assertNull(NormalizeSamplesTask.normalizeWavFile(text));
    }
}
