/*
 * Groups the app's fixed values into nested static classes by concern: local settings and display
 * patterns, database table and column names with SQL fragments, REST parameter names, header
 * strings and path templates, input-validation regular expressions, JSON keys, Bluetooth
 * identifiers and push-registration keys. Nothing here is computed at run time; every field is a
 * compile-time constant, so other classes get the value inlined and see a change only after they
 * are recompiled. Some values appear twice, such as 401 here and in RestErrorCods, and the
 * password bounds in Validation and BLUETOOTH; each copy is independent of the other.
 */
package com.renrinex.common;

/**
 * Final with a private constructor, so it serves only as a namespace; values are reached through
 * the nested classes, e.g. Constants.DB.TABLE_USER.
 */
public final class Constants {

    public static final String DIRECTORY_SEPARATOR = "/";
    public static final String EMPTY_STRING = "";
    public static final int DEFAULT_INT_VALUE = 0;

    /**
     * Private and empty, so no instance can be created from outside; the nested classes, by
     * contrast, keep their implicit public constructors.
     */
    private Constants() {
    }

    /**
     * Each value is the constant's own name spelled out, which makes the marker recognizable
     * wherever it is stored or shown.
     */
    public static class Secure {
        public static final String NO_ANDROID_ID = "NO_ANDROID_ID";
        public static final String NO_DEVICE_ID = "NO_DEVICE_ID";
        public static final String NO_SIM_SERIAL_NUMBER = "NO_SIM_SERIAL_NUMBER";
    }

    public static class Common {
        public static final String LEEO_PREFS_FILE_NAME = "leeo_prefs";

        /**
         * A MIME type with a wildcard subtype, so as an Intent type it matches any image format.
         */
        public static final String INTENT_IMAGE_TYPE = "image/*";

        public static final int VIEW_PAGER_FRAGMENT_RETAIN_NUMBER = 5;

        public static final int REQUEST_TIMEOUT_IN_SECONDS = 10000;

        public static final String PLATFORM = "Android";
        public static final String LEEO_TEL = "(555) 010-0100";
        public static final String PASS = "CHANGE_ME_PASSWORD";
        public static final String UTF8 = "utf-8";
        /**
         * A standard Java Cryptography Architecture name for password-based encryption that
         * derives a DES key from the password with MD5.
         */
        public static final String ALGORITHM = "PBEWithMD5AndDES";
        public static final int CIPHER_ITERATION_COUNT = 2;
        public static final int HASH_CODE_BIT_MASH = 32;
        public static final int INVALID_INDEX = -1;
        /**
         * Built from INVALID_INDEX at compile time, so it reads "INDEX_-1"; changing INVALID_INDEX
         * changes this string too.
         */
        public static final String INVALID_INDEX_STRING = "INDEX_" + INVALID_INDEX;
        /**
         * SimpleDateFormat syntax: hh is the 12-hour clock (01 to 12) and aa the AM/PM marker, so
         * the marker is what separates morning from evening times.
         */
        public static final String DATE_AND_TIME_FORMAT_PATTERN = "MM/dd/yy hh:mm aa";
        public static final String DATE_AND_TIME_CREATED_ALERT_FORMAT_PATTERN = "MM/dd/yy - hh:mm aa";
        /**
         * Text between single quotes is copied literally, so 'at' appears as a word between date
         * and time instead of being read as pattern letters.
         */
        public static final String DATE_AND_TIME_UPDATED_ALERT_FORMAT_PATTERN = "MM/dd/yy 'at' hh:mm aa";
        public static final String TIME_FORMAT_PATTERN = "hh:mm aa";
        public static final String ASSETS_FILE_DIR = "data.zip";
        /**
         * Starts with a slash, so it can follow a base directory path with no separator added in
         * between.
         */
        public static final String EXTRACT_FILE_DIR = "/files/alert_samples";
        public static final int DEFAULT_BUFFOR_SIZE = 1024;

        public static final String FILE_PICTURE_PREFIX = "photo_";
        public static final String FILE_PICTURE_EXTENSION = ".jpg";
        /**
         * Unlike the display patterns above, this uses 24-hour HH and no spaces or slashes, so the
         * result fits in a file name and sorts in time order.
         */
        public static final String FILE_PICTURE_DATE_PATTERN = "yyyyMMdd_HHmmss";

        public static final String AMAZON_WATER_ALARM_URL = "https://www.amazon.com/gp/registry/wishlist/3K11QX5HSPA9E/ref=cm_sw_su_w";

        public static final int GYROSCOPE_AXIS_X = 1;
        public static final int GYROSCOPE_AXIS_Y = 0;
        public static final int GYROSCOPE_AXIS_Z = 2;

        /**
         * Ends in a space, so a version string can be appended directly after the label.
         */
        public static final String APP_VERSION = "App ver. ";

        public static final String HELP_URL = "https://api.vendor.example/faq/android";
        public static final String HELP_ALARM_DETECTION_SECTION = "noise-detection";

        public static final String TOS_VERSION = "1.0";
    }

    /**
     * Column names mix styles, camelCase for the user fields and snake_case for the device fields,
     * and each string is used exactly as written.
     */
    public static class DB {
        final public static String TABLE_USER = "User";
        public static final String TABLE_LOCATION = "Location";
        public static final String TABLE_ZONE = "Zone";
        public static final String TABLE_DEVICE = "Device";
        public static final String TABLE_ALERT = "Alert";
        public static final String TABLE_ALARM = "Alarm";
        public static final String TABLE_AGGREGATION = "Aggregation";
        public static final String TABLE_CONTACT = "Contact";
        public static final String TABLE_SENSOR = "Sensor";
        public static final String TABLE_ETAG = "ETag";

        public static final String TABLE_FIELD_LOCATION_UNIQUE_ID = "location_unique_id";
        public static final String TABLE_FIELD_DEVICE_UNIQUE_ID = "device_unique_id";
        public final static String TABLE_FIELD_USER_ID = "userId";
        /**
         * Same value as TABLE_FIELD_NAME below, so the two constants are interchangeable in a
         * query.
         */
        public static final String TABLE_FIELD_USER_NAME = "name";
        public static final String TABLE_FIELD_USER_EMAIL = "email";
        public static final String TABLE_FIELD_USER_PHONE_NUM = "phoneNumber";
        public static final String TABLE_FIELD_USER_UPDATE_CHANNEL = "updatesChannel";
        public static final String TABLE_FIELD_USER_UNIQUE_ID = "uniqueID";
        public final static String TABLE_FIELD_USER_AUTH_TOKEN = "authenticationToken";
        public final static String TABLE_FIELD_USER_IMAGE_E_TAG = "imageETag";
        public static final String TABLE_FIELD_USER_TERM_VER = "acceptedTermsVersion";

        public final static String TABLE_FIELD_DEVICE_ID = "device_id";
        public static final String TABLE_FIELD_DEVICE_TYPE = "type";
        public static final String TABLE_FIELD_DEVICE_COLOR_HUE = "color_hue";
        public static final String TABLE_FIELD_DEVICE_COLOR_SATURATION = "color_saturation";
        public static final String TABLE_FIELD_DEVICE_COLOR_VALUE = "color_value";
        public static final String TABLE_FIELD_DEVICE_STATE = "state";
        public static final String TABLE_FIELD_DEVICE_SERIAL_NUM = "serial_number";
        public static final String TABLE_FIELD_DEVICE_CHANNEL = "channel";
        public static final String TABLE_FIELD_DEVICE_PIR_ENABLED = "pir_enabled";
        public static final String TABLE_FIELD_DEVICE_ALS_ENABLED = "als_enabled";
        public static final String TABLE_FIELD_DEVICE_INSTALL_STATUS = "installation_status";
        public static final String TABLE_FIELD_DEVICE_CONNECT_STATUS = "connectivity_status";
        public static final String TABLE_FIELD_DEVICE_AWAY_MODE = "away_mode";
        public static final String TABLE_FIELD_DEVICE_SOFT_VERSION = "software_version";
        public static final String TABLE_FIELD_DEVICE_LOCATION_ID = "location_id";
        public static final String TABLE_FIELD_DEVICE_TOKEN = "device_token";
        public static final String TABLE_FIELD_DEVICE_LOUD_NOISE = "loud_noise_sensitivity";
        public static final String TABLE_FIELD_DEVICE_READ_PERIOD = "readings_upload_period";
        public static final String TABLE_FIELD_DEVICE_LOG_LEVEL = "loggly_log_level";

        public static final String TABLE_FIELD_UNIQUE_ID = "unique_id";
        public static final String TABLE_FIELD_DEVICES_UNIQUE_IDS = "unique_device_ids";

        public static final String TABLE_FIELD_LAST_TEMPERATURE = "last_temperature";
        public static final String TABLE_FIELD_LAST_HUMIDITY = "last_humidity";
        public static final String TABLE_FIELD_LAST_UPDATE_TIME = "last_update_time";

        public static final String TABLE_FIELD_NAME = "name";
        /**
         * Each fragment starts with a space so it can follow a column name directly; for example
         * TABLE_FIELD_DEVICE_ID + SQL_IS_EQUAL_TO_PARAM gives "device_id = ?", whose ? is filled
         * from the query's argument list in order.
         */
        public static final String SQL_IS_EQUAL_TO_PARAM = " = ?";
        public static final String SQL_NOT_EQUAL_TO_PARAM = " <> ?";
        /**
         * Both comparisons include the bound itself: a value equal to the argument passes either
         * test.
         */
        public static final String SQL_GRATHER_THAN_PARAM = " >= ?";
        public static final String SQL_LESS_THAN_PARAM = " <= ?";
        /**
         * Takes no argument, so unlike the fragments around it, it adds no ? to bind.
         */
        public static final String SQL_IS_NOT_NULL = " is not null";
        /**
         * Has a space at both ends, so more SQL can follow it; any % or _ wildcards must come from
         * the bound argument.
         */
        public static final String SQL_LIKE_PARAM = " LIKE ? ";
    }

    public static class REST {
        public static final String JSON_DATA = "jsondata";

        /**
         * A default item count per page, not a page index.
         */
        public static final int DEFAULT_ITEM_PER_PAGE = 20;
        public static final String PER_PAGE = "per_page";
        public static final String PAGE = "page";

        /**
         * Each key is spelled the same as the placeholder in braces inside the URL templates
         * below, e.g. {location_id} in LOCATION_GET.
         */
        public static final String LOCATION_ID = "location_id";
        public static final String CONTACT_ID = "contact_id";
        public static final String ALARM_ID = "alarm_id";
        public static final String DEVICE_ID = "device_id";

        public static final String SENSOR_ID = "sensor_id";

        /** USER */
        public static final String USER_ID = "user_id";
        public static final String COUNTRY_CODE = "country_code";
        public static final String POSTAL_CODE = "postal_code";
        public final static String EMAIL_ADDRESS = "email";
        public final static String ENABLED = "enabled";
        public final static String ACTIVE = "active";

        /** HEADERS */
        public static final String HEADER_TOKEN = "X-Api-Auth-Token";
        public static final String HEADER_OPERATOR_ID = "x-operator-id: demo";
        public static final String HEADER_PLATFORM = "x-platform-id: mobile";
        public static final String HEADER_ACCEPT_ALL = "Accept: */*";
        /**
         * A vendor-tree media type (vnd. prefix) that carries the API version inside the Accept
         * value.
         */
        public static final String HEADER_ACCEPT_DEFAULT = "Accept:application/vnd.leeo-v1+json";
        public static final String HEADER_CONTENT_TYPE = "Content-Type:application/json";
        public static final String HEADER_CONTENT_TYPE_IMG = "Content-Type: image/png";

        /**
         * Bare header names without values, unlike the complete header lines above.
         */
        public final static String HEADER_HOST = "Host";
        public final static String HEADER_CONTENT_LENGTH = "Content-Length";
        /**
         * If-None-Match carries a previously received ETag; under HTTP rules the server answers
         * 304 Not Modified with no body while the resource still matches it.
         */
        public final static String HEADER_ETAG = "If-None-Match";
        /**
         * Asks the server to reply 100 Continue before the request body is sent.
         */
        public final static String HEADER_EXPECT = "Expect: 100-continue";
        /**
         * no-store forbids any cache from keeping the response at all, a stronger rule than
         * no-cache, which only forces revalidation.
         */
        public final static String HEADER_NO_CACHE = "Cache-Control: no-cache, no-store";

        public final static String PHOTO_CONTENT = "Photo";

        /**
         * Relative path templates whose {name} placeholders are filled at call time; e.g.
         * DEVICE_RESET with device id 7 becomes /api/devices/7/reset/.
         */
        public static class URL {
            /**
             * A placeholder in braces, while REST_URL holds the same key without them.
             */
            public static final String EMPTY_URL = "{url}";
            public static final String REST_URL = "url";

            /** USER RELATED */
            public static final String USER_LOGIN = "/api/users/sign_in/";
            /**
             * Has the same path as USER_GET, as the LOCATION, DEVICE and CONTACT get, update and
             * delete templates also share paths, so the path string alone cannot tell these calls
             * apart.
             */
            public static final String USER_UPDATE = "/api/users/{user_id}/";
            public static final String USER_POST_UPDATE = "/api/users/{user_id}/update/";
            public static final String USER_GET_IMAGE_URL = "/api/users/{user_id}/image";
            public static final String USER_CHANGE_PASSWORD = "/api/users/{user_id}/update_password";
            public static final String USER_FORGOT_PASSWORD = "/api/users/forgot_password/";
            public static final String USER_GET = "/api/users/{user_id}/";
            public static final String USER_LOGOUT = "/api/users/sign_out/";
            public static final String USER_REGISTER = "/api/users/";
            public static final String UPDATE_ALL_RESOURCES = "/api/users/all_resources/";

            /** LOCATION RELATED */
            public static final String LOCATION_CREATE = "/api/locations/";
            public static final String LOCATION_GET = "/api/locations/{location_id}/";
            public static final String LOCATION_GET_ALL_FOR_USER = "/api/locations/";
            public static final String LOCATION_UPDATE = "/api/locations/{location_id}/";
            public static final String LOCATION_POST_UPDATE = "/api/locations/{location_id}/update/";
            public static final String LOCATION_IMAGE_URL = "/api/locations/{location_id}/image/";
            public static final String LOCATION_DELETE = "/api/locations/{location_id}/";
            public static final String LOCATION_GEOCODE = "/api/locations/geocode_postal/";
            public static final String LOCATION_TEST_MODE = "/api/locations/{location_id}/test_for_alarms/";

            /** SENSOR RELATED */
            public static final String SENSORS_GET = "/api/sensors";
            public static final String SENSOR_UPDATE = "/api/sensors/{sensor_id}/";

            /**
             * DEVICES API
             */
            public static final String DEVICE_CREATE = "/api/devices/";
            public static final String DEVICE_DELETE = "/api/devices/{device_id}/";
            public static final String DEVICE_RESET = "/api/devices/{device_id}/reset/";
            public static final String DEVICE_GET = "/api/devices/{device_id}/";
            public static final String DEVICE_GET_ALL_FOR_LOCATION = "/api/devices/";
            public static final String DEVICE_UPDATE = "/api/devices/{device_id}/";

            /**
             * CONTACT API
             */
            public static final String CONTACT_CREATE = "/api/contacts/";
            public static final String CONTACT_DELETE = "/api/contacts/{contact_id}/";
            public static final String CONTACT_UPDATE = "/api/contacts/{contact_id}/";
            public static final String CONTACT_GET_BY_LOCATION = "/api/contacts/";
            public static final String CONTACT_GET = "/api/contacts/{contact_id}/";
            public static final String CONTACTS_ORDER = "/api/contacts/order/";
            public static final String CONTACT_UPLOAD_IMAGE_URL = "/api/contacts/{contact_id}/image/";

            /**
             * ALARMS API
             */
            public static final String ALARM_DISMISS = "/api/alarms/{alarm_id}/dismiss/";
        }
    }

    /**
     * Password length bounds as plain numbers; BLUETOOTH holds its own copy of the same pair.
     */
    public static class Validation {
        public static final int PASSWORD_MIN_LENGTH = 8;
        public static final int PASSWORD_MAX_LENGTH = 255;
    }

    /**
     * Under String.matches the whole input must fit each pattern; the ones without a closing $ or
     * any anchor behave differently under Matcher.find, where a matching prefix or substring is
     * enough.
     */
    public static class VALIDATORS {
        /**
         * Matches only the empty string, so whitespace-only input does not count as empty.
         */
        public static final String EMPTY_STRING = "^$";
        public static final String EMAIL_FORMAT = "^\\w+([-+.']\\w+)*@\\w+([-.]\\w+)*\\.\\w{2,}([-.]\\w+)*$";
        /**
         * Under matches(), true for 129 or more non-space characters with optional surrounding
         * whitespace; a space inside the address stops it from matching.
         */
        public static final String EMAIL_TOO_LONG = "^\\s*\\S{129,}\\s*";
        /**
         * Any input of 101 or more characters, spaces included.
         */
        public static final String FULLNAME_TOO_LONG = "^.{101,}$";
        /**
         * Looks only at the first word: true when the input starts with 51 or more non-space
         * characters, whatever follows.
         */
        public static final String FIRSTNAME_TOO_LONG = "^\\S{51,}.*$";
        /**
         * Exactly two words separated by whitespace, the second being 51 or more characters; a
         * three-word name never matches.
         */
        public static final String LASTNAME_TOO_LONG = "^\\S+\\s+\\S{51,}$";
        /**
         * Matches a single word with no whitespace, such as "Sam", i.e. a name given without a
         * second part.
         */
        public static final String LASTNAME_MISSING = "^\\S+$";
        /**
         * Either a plus with up to 15 digits or up to 12 bare digits; under matches()
         * "+123456789012345" passes and 13 bare digits fail, and because both counts start at 0,
         * an empty string or a lone "+" passes too.
         */
        public static final String PHONE_FORMAT = "(^[\\+]{1,1}[\\d]{0,15})|(^[\\d]{0,12})";
        /**
         * With matches(), exactly five digits, so letters, spaces or a ZIP+4 suffix fail.
         */
        public static final String ZIP_CODE_REGEX = "\\d{5}";
        /**
         * Matches 1 to 7 characters, the range just below PASSWORD_MIN_LENGTH of 8; an empty
         * password does not match it.
         */
        public static final String PASSWORD_TOO_SHORT = ".{1,7}";
        /**
         * Matches 129 characters or more.
         */
        public static final String PASSWORD_TOO_LONG = ".{129,}";
    }

    public static class ERROR {
        /**
         * Same number as HTTP_UNAUTHORIZED_CODE in RestErrorCods, which is the one the error
         * classification compares against.
         */
        public static final int UNAUTHORIZED = 401;
    }

    /**
     * JSON keys use snake_case where the DB group spells the matching user columns in camelCase,
     * e.g. phone_number versus phoneNumber.
     */
    public static class JSON {
        public static final String JSON_FIELD_TYPE = "type";
        public static final String JSON_VALUE_SETTINGS_UPDATE = "settings_update";
        public static final String JSON_CONFIG_UPDATE_VALUE = "config_update";
        public static final String JSON_DATA_FIELD = "data";
        public static final String JSON_DEVICES_FIELD_VALUE = "devices";
        public static final String JSON_FIELD_USER_AUTH_TOKEN = "token";
        public static final String JSON_FIELD_USER_ID = "user_id";
        public static final String JSON_FIELD_DEVICE_ID = "device_id";
        public static final String JSON_FIELD_DEVICE_UNIQUE_ID = "device_unique_id";
        public static final String JSON_FIELD_SOFTWARE_VERSION = "software_version";

        public static final String JSON_FIELD_USER_UNIQUE_ID = "unique_id";
        public static final String JSON_FIELD_USER_PHONE_NUM = "phone_number";
        public static final String JSON_FIELD_USER_UPDATE_CHANNEL = "updates_channel";
        public static final String JSON_FIELD_USER_TERM_VER = "accepted_terms_version";

        public static final String JSON_FIELD_USER_LOCATIONS = "locations";

        /**
         * A complete JSON message, not a key: without the escapes it reads {"type":
         * "get-sensor-data"}, and its key equals JSON_FIELD_TYPE.
         */
        public static final String JSON_GET_SENSOR_DATA_MESSAGE = "{\"type\": \"get-sensor-data\"}";
    }

    /**
     * Identifiers in the 128-bit UUID string form used by Bluetooth GATT; the service and
     * characteristic values differ only in their final digit.
     */
    public static class BLUETOOTH {
        public static final String LEEO_SERVICE_UUID = "f0000000-0000-1000-8000-00805f9b0000";
        public static final String LEEO_CHARACTERISTIC_UUID = "f0000000-0000-1000-8000-00805f9b0001";
        public static final String NOTIFICATION_UUID = "00002902-0000-1000-8000-00805f9b34fb"; // Config Descriptor

        /**
         * Same values as the bounds in Validation, held as a separate copy.
         */
        public static final int PASSWORD_MIN_LENGTH = 8;
        public static final int PASSWORD_MAX_LENGTH = 255;

        public static final int DEFAULT_REQUEST_TIMEOUT = 30000;
    }

    public static class GCM {
        public static final String REGISTRATION_COMPLETE = "registrationComplete";
        public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    }
}
