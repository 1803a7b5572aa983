/*
 * Exercises the core library under Robolectric: annotation-driven JSON parsing and writing, loose
 * value conversion, preference models, HS512 JWT checks, config lookup, log levels and date
 * helpers. Game and Item are JSON models whose annotations the parser tests rely on. Settings and
 * DefaultSettings are preference models that differ in whether a file name is given. The date test
 * changes the default time zone and restores it in finally so other tests keep the original.
 */
package com.galratix.android.lib.coresdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.preference.PreferenceManager;

import com.galratix.android.lib.coresdk.constant.ConfigProperty;
import com.galratix.android.lib.coresdk.constant.LogLevel;
import com.galratix.android.lib.coresdk.parser.JsonParser;
import com.galratix.android.lib.coresdk.parser.ParseException;
import com.galratix.android.lib.coresdk.parser.ParseUtil;
import com.galratix.android.lib.coresdk.parser.annotation.JsonColumn;
import com.galratix.android.lib.coresdk.parser.annotation.JsonFormat;
import com.galratix.android.lib.coresdk.parser.annotation.JsonIgnore;
import com.galratix.android.lib.coresdk.parser.annotation.JsonNull;
import com.galratix.android.lib.coresdk.parser.annotation.JsonUnixTime;
import com.galratix.android.lib.coresdk.preference.PrefModel;
import com.galratix.android.lib.coresdk.preference.annotation.PrefIgnore;
import com.galratix.android.lib.coresdk.preference.annotation.PrefKey;
import com.galratix.android.lib.coresdk.preference.annotation.PrefMode;
import com.galratix.android.lib.coresdk.preference.annotation.PrefName;
import com.galratix.android.lib.coresdk.utility.DateUtil;
import com.galratix.android.lib.coresdk.utility.JWTUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** The core library's parser, preferences, JWT check, config, log levels and dates. */
@RunWith(RobolectricTestRunner.class)
public class CoreLibraryTest {

    public static class Game {
        /**
         * A static constant; the written JSON must not contain it.
         */
        public static final String KIND = "game";
        /**
         * Read from game_id, which the input gives as the string "7", so text must convert to
         * Integer.
         */
        @JsonColumn("game_id") public Integer gameId;
        public String title;
        /**
         * Ignored both ways: left null after parsing and absent from the output.
         */
        @JsonIgnore public String secret;
        /**
         * Unix seconds in JSON, milliseconds in Date: 1500000000 becomes 1500000000000.
         */
        @JsonUnixTime public Date released;
        @JsonFormat("yyyy-MM-dd") public Date updated;
        @JsonNull public String note;
        public List<Integer> scores;
        public List<List<String>> grid;
        public List<Item> items;
        /**
         * Takes arbitrary nested JSON, which comes back as lists and maps.
         */
        public Map<String, ?> extra;
        public Item best;
        /**
         * The date pattern applies to the innermost elements of the nested list.
         */
        @JsonFormat("yyyy-MM-dd") public List<List<Date>> days;
    }

    public static class Item {
        public String name;
        /**
         * A primitive: the input 1 must parse as true, and an object without rare fails with the
         * assign error.
         */
        public boolean rare;
    }

    @Test
    public void jsonParserReadsAndWritesModels() throws Exception {
        // game_id is a string, rare is 1, secret should be dropped, and grid, extra and days nest
        // arrays and objects.
        String json = "{\"game_id\":\"7\",\"title\":\"T\",\"secret\":\"s\",\"released\":1500000000,"
                + "\"updated\":\"2020-01-31\",\"scores\":[1,2],\"grid\":[[\"a\"],[\"b\",\"c\"]],"
                + "\"items\":[{\"name\":\"x\",\"rare\":1}],\"extra\":{\"k\":[1,{\"n\":2}]},"
                + "\"best\":{\"name\":\"y\",\"rare\":false},\"days\":[[\"2020-02-01\"]]}";
        Game game = new JsonParser().parse(json, Game.class);
        assertEquals(Integer.valueOf(7), game.gameId);
        assertNull(game.secret);
        assertEquals(1500000000000L, game.released.getTime());
        assertEquals("2020-01-31", DateUtil.getString(game.updated, "yyyy-MM-dd"));
        assertEquals(Arrays.asList(1, 2), game.scores);
        assertEquals(Arrays.asList("b", "c"), game.grid.get(1));
        assertTrue(game.items.get(0).rare);
        // extra.k is [1, {n: 2}], and its second element must come back as a map.
        assertEquals(2, ((Map<?, ?>) ((List<?>) game.extra.get("k")).get(1)).get("n"));
        assertEquals("y", game.best.name);
        assertNull(game.note);
        assertEquals("2020-02-01", DateUtil.getString(game.days.get(0).get(0), "yyyy-MM-dd"));

        // Round trip: the parsed model is written out again and read back with org.json.
        JSONObject out = new JSONObject(new JsonParser().toJsonString(game));
        assertEquals(7, out.getInt("game_id"));
        assertFalse(out.has("secret"));
        assertFalse(out.has("KIND"));
        // Written back as seconds, the inverse of the parse above.
        assertEquals(1500000000L, out.getLong("released"));
        assertEquals("2020-01-31", out.getString("updated"));
        assertTrue(out.isNull("note"));
        assertEquals("c", out.getJSONArray("grid").getJSONArray(1).getString(1));
        assertTrue(out.getJSONArray("items").getJSONObject(0).getBoolean("rare"));
    }

    @Test
    public void jsonParserRejectsWhatDoesNotFit() {
        // Each bad input has its own message: invalid JSON, a missing primitive, a string for an
        // object, a number for an array, a non-numeric string, and a null inside an Integer list.
        assertParseError("not json", Item.class, ParseException.ERROR_MESSAGE_JSON);
        assertParseError("{\"name\":\"x\"}", Item.class, ParseException.ERROR_MESSAGE_ASSIGN);
        assertParseError("{\"best\":\"x\"}", Game.class, ParseException.ERROR_MESSAGE_OBJECT);
        assertParseError("{\"scores\":3}", Game.class, ParseException.ERROR_MESSAGE_ARRAY);
        assertParseError("{\"game_id\":\"seven\"}", Game.class, ParseException.ERROR_MESSAGE_PARSE);
        assertParseError("{\"scores\":[1,null]}", Game.class, ParseException.ERROR_MESSAGE_PARSE);
    }

    private static void assertParseError(String json, Class<?> model, String message) {
        try {
            new JsonParser().parse(json, model);
            fail("parsed " + json);
        } catch (ParseException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void parseUtilConvertsLooseValues() throws Exception {
        // A string is true if it is a non-zero number or "true" in any case; other words such as
        // "yes" are false.
        assertTrue(ParseUtil.parseBoolean("2"));
        assertFalse(ParseUtil.parseBoolean("0"));
        assertTrue(ParseUtil.parseBoolean("TRUE"));
        assertFalse(ParseUtil.parseBoolean("yes"));
        assertTrue(ParseUtil.parseBoolean(1.0));
        // Numbers are truncated toward zero, 3.9 to 3 and 2.5 to 2, while the string "3.9" is
        // rejected.
        assertEquals(Integer.valueOf(3), ParseUtil.parseInteger(3.9));
        assertEquals(Long.valueOf(2), ParseUtil.parseLong(2.5));
        assertEquals(1000.0, ParseUtil.parseDouble("1e3"), 0);
        // true reads the number as Unix seconds, false as milliseconds.
        assertEquals(1500000000000L, ParseUtil.parseDate(1500000000, null, true).getTime());
        assertEquals(15L, ParseUtil.parseDate(15, null, false).getTime());
        assertNull(ParseUtil.parseInteger(null));
        // Both a decimal string and an arbitrary object must fail with a message naming the target
        // type.
        for (Object bad : new Object[] {"3.9", new Object()}) {
            try {
                ParseUtil.parseInteger(bad);
                fail();
            } catch (ParseException expected) {
                assertTrue(expected.toString().contains("type=Integer"));
            }
        }
    }

    /**
     * Saved to the private core_test file; count is stored under the key times and memo is
     * skipped.
     */
    @PrefName("core_test")
    @PrefMode(Context.MODE_PRIVATE)
    public static class Settings extends PrefModel {
        public static final String TAG = "settings";
        public String name;
        @PrefKey("times") public Integer count;
        public long total;
        public Float ratio;
        public Boolean enabled;
        @PrefIgnore public String memo;

        public Settings(Context context) {
            super(context);
        }
    }

    /**
     * Without PrefName the fields go to the default shared preferences.
     */
    public static class DefaultSettings extends PrefModel {
        public String name;

        public DefaultSettings(Context context) {
            super(context);
        }
    }

    @Test
    public void prefModelSavesLoadsAndClears() {
        Context context = RuntimeEnvironment.getApplication();
        Settings saved = new Settings(context);
        saved.name = "n";
        saved.count = 3;
        saved.total = 9L;
        saved.ratio = 0.5f;
        saved.enabled = true;
        saved.memo = "m";
        saved.save();
        // Read straight from SharedPreferences to prove the key override.
        assertEquals(3, context.getSharedPreferences("core_test", 0).getInt("times", 0));

        Settings loaded = new Settings(context);
        loaded.load();
        assertEquals("n", loaded.name);
        assertEquals(Integer.valueOf(3), loaded.count);
        assertEquals(9L, loaded.total);
        assertEquals(0.5f, loaded.ratio, 0);
        assertTrue(loaded.enabled);
        // memo is never saved, so a fresh load leaves it null.
        assertNull(loaded.memo);

        // clear removes the stored values, so a new load leaves object fields null.
        loaded.clear();
        Settings cleared = new Settings(context);
        cleared.load();
        assertNull(cleared.name);
        assertNull(cleared.count);

        DefaultSettings plain = new DefaultSettings(context);
        plain.name = "d";
        plain.save();
        assertEquals("d", PreferenceManager.getDefaultSharedPreferences(context).getString("name", null));
    }

    @Test
    public void jwtUtilCertifiesOnlyTheRightSignature() throws Exception {
        // Builds an HS512 token: base64 header and payload, signed with "key" over header.payload.
        String header = JWTUtil.encodeBase64("{\"alg\":\"HS512\"}");
        String payload = JWTUtil.encodeBase64("{\"user_id\":\"42\"}");
        String signature = JWTUtil.encodeHmac(JWTUtil.Algorithm.HMAC_SHA512, "key", header + "." + payload);
        String jwt = header + "." + payload + "." + signature;

        JWTUtil.certificate(jwt, "key");
        assertEquals("{\"user_id\":\"42\"}", JWTUtil.getPayload(jwt));
        // Input with no dots has no payload, which gives null.
        assertNull(JWTUtil.getPayload("abc"));
        String none = JWTUtil.encodeBase64("{\"alg\":\"none\"}") + "." + payload;
        String unknown = JWTUtil.encodeBase64("{\"alg\":\"RS256\"}") + "." + payload + "." + signature;
        // Each pair must be refused: wrong key, no signature, alg none, an unsupported alg, empty
        // input, input without dots, and a header replaced by a bad one.
        for (String[] bad : new String[][] {{jwt, "other"}, {header + "." + payload, "key"}, {none, "key"},
                {unknown, "key"}, {"", "key"}, {"abc", "key"}, {"A." + payload + "." + signature, "key"}}) {
            try {
                JWTUtil.certificate(bad[0], bad[1]);
                fail(bad[0]);
            } catch (CertificateException expected) {
            }
        }
    }

    @Test
    public void configPropertyLaysTheHostOverTheDefaults() {
        Context context = RuntimeEnvironment.getApplication();
        // CLIENT_ID must match the host's client, and the timeout and SSL flag must read as these
        // strings.
        assertEquals("sample-game-client", ConfigProperty.CLIENT_ID.getValue(context));
        assertEquals("30000", ConfigProperty.NETWORK_TIMEOUT_READ.getValue(context));
        assertEquals("false", ConfigProperty.NETWORK_SSL_IGNORE.getValue(context));
    }

    @Test
    public void logLevelGatesOutput() {
        // "warning" matches WARNING; an unknown name such as "warn", or null, maps to NONE.
        assertEquals(LogLevel.WARNING, LogLevel.getLogLevel("warning"));
        assertEquals(LogLevel.NONE, LogLevel.getLogLevel("warn"));
        assertEquals(LogLevel.NONE, LogLevel.getLogLevel(null));
        // true when the given level is at least this threshold: INFO passes WARNING but not DEBUG,
        // NONE passes nothing, and a null level is never output.
        assertTrue(LogLevel.INFO.isOutput(LogLevel.WARNING));
        assertFalse(LogLevel.INFO.isOutput(LogLevel.DEBUG));
        assertFalse(LogLevel.NONE.isOutput(LogLevel.ERROR));
        assertFalse(LogLevel.VERBOSE.isOutput(null));
    }

    @Test
    public void dateUtilAddsAndCountsDays() {
        // Adding a day rolls over the month end.
        assertEquals("2020-02-01", DateUtil.getNextDay("2020-01-31", DateUtil.FORMAT_HYPHEN_YYYYMMDD));
        assertEquals("2019-12-31", DateUtil.getAddDay("2020/01/01", -1, DateUtil.FORMAT_SLASH_YYYYMMDD).replace('/', '-'));
        // Only whole days count, so 36 hours gives 1, and swapping start and end gives -1.
        assertEquals(1, DateUtil.getDiffDays("2020-01-01 00:00:00", "2020-01-02 12:00:00",
                DateUtil.FORMAT_HYPHEN_YYYYMMDD_HHMMSS));
        assertEquals(-1, DateUtil.getDiffDays(new Date(36L * 3600000), new Date(0)));
        // An unparseable string gives null rather than an exception.
        assertNull(DateUtil.getDate("x", DateUtil.FORMAT_HYPHEN_YYYYMMDD));

        TimeZone zone = TimeZone.getDefault();
        try {
            // Formatting and day counting use the default zone, so it is set to known zones here.
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            assertEquals("2020-01-31T15:05:09+0000", DateUtil.getString(new Date(1580483109000L), DateUtil.FORMAT_RFC3339));
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
            // 10 March 2024 is the New York spring-forward day, only 23 hours long, yet it must
            // still count as 1 day.
            assertEquals(1, DateUtil.getDiffDays("2024-03-10", "2024-03-11", DateUtil.FORMAT_HYPHEN_YYYYMMDD));
        } finally {
            // Restores the original zone so later tests are not affected.
            TimeZone.setDefault(zone);
        }
    }
}
