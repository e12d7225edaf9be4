/*
 * Lets ActiveAndroid store an Alert.Data as one comma-joined string column holding the device UUID
 * and a sensor id, and rebuilds the object from that string on load.
 */
package com.renrinex.common.utils;

import com.activeandroid.serializer.TypeSerializer;
import com.renrinex.common.models.pojo.Alert;

import java.util.Arrays;

public class AlertDataSerializer extends TypeSerializer {

  public static final String SEPARATOR = ",";

  @Override public Class<?> getDeserializedType() {
    return Alert.Data.class;
  }

  @Override public Class<?> getSerializedType() {
    return String.class;
  }

  @Override public Object serialize(Object data) {
    String result = null;
    if (data != null) {
      Alert.Data dataData = (Alert.Data) data;
      result = "";
      result += dataData.getDeviceUUID();
      // Only the first sensor id is written, so a list of several ids comes back with just one.
      result += SEPARATOR + dataData.getSensorsUniqueIds().get(0);
    }
    return result;
  }

  @Override public Object deserialize(Object data) {
    // Null input gives null output, mirroring serialize.
    Alert.Data result = null;
    if (data != null) {
      result = new Alert.Data();
      // For example, "abc,s1" yields UUID abc and the single-item list [s1].
      String[] splittedString = ((String) data).split(SEPARATOR);

      // A null field is written as the text "null", so that text is read back as unset.
      if (splittedString.length > 0 && splittedString[0] != null && !splittedString[0].equals("null")) {
        result.setDeviceUUID(splittedString[0]);
      }

      if (splittedString.length > 1 && splittedString[1] != null && !splittedString[1].equals("null")) {
        result.setSensorsUniqueIds(Arrays.asList(splittedString[1]));
      }
    }
    return result;
  }
}
