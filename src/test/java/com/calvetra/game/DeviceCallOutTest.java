/*
 * Sends single call-outs to a freshly started game and checks the replies it records and the
 * intents and system services it uses. Each reply is a code, a space, then a value. Robolectric
 * shadows set the telephony, connectivity, build, display and permission state each case needs,
 * and the last tests feed bad JSON and the bundle parser directly.
 */
package com.calvetra.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceCallOutTest {
    private AndroidHost host;
    private CalvetraGameGame game;

    @Before
    public void startGame() throws Exception {
        host = new AndroidHost();
        game = host.start();
    }

    /** Sends {"functionName": code, "params": params} and returns the replies it gave. */
    private List<String> callOut(int code, String params) throws Exception {
        // Replies from start-up or an earlier call-out are cleared first; the copy keeps the
        // returned list fixed when a later call-out clears the shared one.
        ShadowCalvetraGameGame.replies.clear();
        CalvetraGameGame.callOut36207542CalvetraGame89352758("{\"functionName\": " + code + ", \"params\": " + params + "}");
        host.settle();
        return List.copyOf(ShadowCalvetraGameGame.replies);
    }

    private ShadowTelephonyManager telephony() {
        return shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE));
    }

    @Test
    public void phoneStatePermissionIsReportedAskedForAndGivesTheDeviceId() throws Exception {
        // Call-out 23 answers 3 0 before READ_PHONE_STATE is granted and 3 1 after; call-out 24
        // requests that permission.
        assertEquals(List.of("3 0"), callOut(23, "[]"));
        callOut(24, "[]");
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, shadowOf(game).getLastRequestedPermission().requestedPermissions);

        shadowOf(host.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        telephony().setDeviceId("356938035643809");
        assertEquals(List.of("3 1"), callOut(23, "[]"));
        // Call-out 1 answers with the device id followed directly by Build.SERIAL, with no
        // separator.
        assertEquals(List.of("1 356938035643809" + Build.SERIAL), callOut(1, "[]"));
    }

    @Test
    public void carrierIsVietnameseBySimElseNetworkCountryOrWhenNoneIsKnown() throws Exception {
        telephony().setSimCountryIso("");
        // An empty SIM country falls back to the network country, and with neither set the answer
        // is 1.
        assertEquals(List.of("2 1"), callOut(2, "[]"));
        telephony().setNetworkCountryIso("fr");
        assertEquals(List.of("2 0"), callOut(2, "[]"));
        telephony().setNetworkCountryIso("VN");
        // The network country matches regardless of case: VN gives 1 where fr gave 0.
        assertEquals(List.of("2 1"), callOut(2, "[]"));
        telephony().setSimCountryIso("us");
        // A non-empty SIM country decides alone: us with network VN gives 0, and vn with network
        // us gives 1.
        assertEquals(List.of("2 0"), callOut(2, "[]"));
        telephony().setSimCountryIso("vn");
        telephony().setNetworkCountryIso("us");
        assertEquals(List.of("2 1"), callOut(2, "[]"));
    }

    @Test
    public void connectionMemoryAndRelease() throws Exception {
        // Robolectric's default connectivity gives 5 1; once wifi, mobile and the active network
        // all have no info, the game answers 5 0.
        assertEquals(List.of("5 1"), callOut(9, "[]"));
        ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(List.of("5 0"), callOut(9, "[]"));

        // The first line of /proc/meminfo stripped to its digits in kB; above 700 after dividing
        // by 1024 the reply is 10 1, e.g. 2048000 kB gives 2000 and so 1.
        String memTotal = Files.readAllLines(Paths.get("/proc/meminfo")).get(0).replaceAll("\\D", "");
        assertEquals(List.of("10 " + (Long.parseLong(memTotal) / 1024 > 700 ? "1" : "0")), callOut(10, "[]"));
        assertEquals(List.of("15 " + Build.VERSION.RELEASE), callOut(11, "[]"));
    }

    @Test
    public void appFactsOnAPhoneSizeDisplayWithoutPlayServices() throws Exception {
        // Call-out 16 gives three replies: 16 with the package name, 17 with the version name, and
        // 4 with 0 on a phone-size display.
        assertEquals(List.of("16 com.calvetra.game", "17 1.0", "4 0"), callOut(16, "[]"));
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp")
    public void tabletSizeDisplayIsReportedAsTablet() throws Exception {
        // An 800 by 1280 dp display makes reply 4 carry 1.
        assertTrue(callOut(16, "[]").contains("4 1"));
    }

    @Test
    public void missingScreenshotGivesReply0() throws Exception {
        // On a fresh start call-out 18 answers 18 0.
        assertEquals(List.of("18 0"), callOut(18, "[]"));
    }

    @Test
    public void deviceNameAddsTheMakerOnlyWhenTheModelLacksIt() throws Exception {
        // Call-out 29 answers with code 21: the model alone when it already contains the maker, as
        // Samsung SM-G991B, else maker, space and model, as Google Pixel 7.
        ShadowBuild.setManufacturer("Samsung");
        ShadowBuild.setModel("Samsung SM-G991B");
        assertEquals(List.of("21 Samsung SM-G991B"), callOut(29, "[]"));
        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setModel("Pixel 7");
        assertEquals(List.of("21 Google Pixel 7"), callOut(29, "[]"));
    }

    @Test
    public void webPageTextMessageDialClipboardAndVibration() throws Exception {
        // Params are a JSON array of strings: 5 opens the URL, 13 takes the message then the
        // number, 17 the number to dial, 3 the text to copy, and 12 takes none.
        callOut(5, "[\"https://example.com/a\"]");
        callOut(13, "[\"Hello\", \"0900000000\"]");
        callOut(17, "[\"0911111111\"]");
        callOut(3, "[\"ORDER-42\"]");
        callOut(12, "[]");

        // Three intents are captured, in call order; the copy and the vibration are read back from
        // their system services.
        Intent web = host.intents.get(0), sms = host.intents.get(1), dial = host.intents.get(2);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.com/a", web.getDataString());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("0900000000", sms.getStringExtra("address"));
        assertEquals("Hello", sms.getStringExtra("sms_body"));
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0911111111", dial.getDataString());
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ORDER-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Call-out 12 vibrates for 800 ms.
        assertEquals(800, shadowOf(game.getSystemService(android.os.Vibrator.class)).getMilliseconds());
    }

    @Test
    public void badJsonAndMissingKeysAreLoggedAndNoOpsDoNothing() throws Exception {
        // Neither call-out gives a reply; each logs a JSONException under CalvetraGameGame, one
        // for bad syntax and one for the missing params key.
        CalvetraGameGame.callOut36207542CalvetraGame89352758("{not json");
        CalvetraGameGame.callOut36207542CalvetraGame89352758("{\"functionName\": 11}");
        assertEquals(2, ShadowLog.getLogsForTag("CalvetraGameGame").stream()
                .filter(log -> log.throwable instanceof JSONException).count());

        // Codes 7, 15 and an unknown 99 give no reply and start no intent.
        assertEquals(List.of(), callOut(7, "[]"));
        assertEquals(List.of(), callOut(15, "[\"x\"]"));
        assertEquals(List.of(), callOut(99, "[]"));
        assertEquals(List.of(), host.intents);
    }

    @Test
    public void jsonStringBecomesABundleOfTopLevelStrings() {
        // Each top-level value is stored as its string, the number 1 as "1" and the nested object
        // as compact JSON; a top-level array gives null instead of a bundle.
        Bundle bundle = CalvetraGameGame.jsonStringToBundleParser36207542CalvetraGame89352758("{\"a\": 1, \"b\": {\"c\": true}}");
        assertEquals("1", bundle.getString("a"));
        assertEquals("{\"c\":true}", bundle.getString("b"));
        assertNull(CalvetraGameGame.jsonStringToBundleParser36207542CalvetraGame89352758("[1, 2]"));
    }
}
