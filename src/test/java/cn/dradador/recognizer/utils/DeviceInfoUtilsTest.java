/*
 * Checks the device helpers in DeviceInfoUtils and the preference store SharePreferenceUtil under
 * Robolectric, which supplies the application, settings, telephony, connectivity, Bluetooth and
 * file-system state that each test sets up. Identifiers are read back through the shared
 * preference instance. Several tests clear or overwrite stored keys such as device_id,
 * finger_print_id and imei_id, then call initIdentifiers so that DeviceInfoUtils reloads them.
 * Other tests build their own inputs: a zip written to a temp file becomes the app's source APK,
 * and registered StatFs figures set the storage sizes.
 */
package cn.dradador.recognizer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same singleton that DeviceInfoUtils reads, so values set here are what its getters
     * return.
     */
    private final SharePreferenceUtil prefs = SharePreferenceUtil.Companion.getInstance();

    @Test
    public void preferencesRoundTripEachTypeAndRefuseAMismatchedDefault() {
        prefs.set("s", "text");
        prefs.set("i", 7);
        prefs.set("l", 8L);
        prefs.set("f", 1.5f);
        prefs.set("b", true);
        // A plain Object is not a storable type, so nothing is saved under o and the get below
        // falls back to its default.
        prefs.set("o", new Object());
        assertEquals("text", prefs.get("s", ""));
        assertEquals(Integer.valueOf(7), prefs.get("i", 0));
        assertEquals(Long.valueOf(8L), prefs.get("l", 0L));
        assertEquals(Float.valueOf(1.5f), prefs.get("f", 0f));
        assertEquals(Boolean.TRUE, prefs.get("b", false));
        assertEquals("unset", prefs.get("o", "unset"));
        assertEquals(Integer.valueOf(7), prefs.get("i", 0, Integer.class));
        // Kotlin's Long::class.java is the primitive class
        assertEquals(Long.valueOf(8L), prefs.get("l", 0L, long.class));
        // An Integer default paired with the boxed Long.class is refused with
        // UnsupportedOperationException instead of being converted.
        assertThrows(UnsupportedOperationException.class, () -> prefs.get("i", 0, Long.class));
        // Nothing was saved under the first float key, so its getter gives the fallback formatted
        // as "-1.0"; the second key, once set to 2.5f, comes back as "2.5".
        assertEquals("-1.0", DeviceInfoUtils.getSavedFloatFirst());
        prefs.set(SharePreferenceUtil.Companion.getSavedFloatSecondKey(), 2.5f);
        assertEquals("2.5", DeviceInfoUtils.getSavedFloatSecond());
    }

    @Test
    public void identifiersPersistAndInitIdentifiersRestoresThem() {
        String deviceId = DeviceInfoUtils.getDeviceId();
        assertEquals(deviceId, prefs.get("device_id", ""));
        String fingerPrint = DeviceInfoUtils.getFingerPrint(app);
        // The fingerprint is 32 uppercase hex characters and is cached under finger_print_id as
        // soon as it is made.
        assertTrue(fingerPrint.matches("[0-9A-F]{32}"));
        assertEquals(fingerPrint, prefs.get("finger_print_id", ""));

        // the whole identity counts, the Android id last, also when a build name is not ASCII
        ShadowBuild.setModel("红米 Note");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // Clearing the cached fingerprint makes initIdentifiers compute it again from the current
        // build and settings; without this the cached value would return and the comparison below
        // would prove nothing.
        prefs.set("finger_print_id", "");
        DeviceInfoUtils.initIdentifiers(app);
        String first = DeviceInfoUtils.getFingerPrint(app);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c4");
        prefs.set("finger_print_id", "");
        DeviceInfoUtils.initIdentifiers(app);
        assertNotEquals(first, DeviceInfoUtils.getFingerPrint(app));

        // With both values already stored, initIdentifiers keeps them as they are instead of
        // generating new ones.
        prefs.set("device_id", "restored-id");
        prefs.set("finger_print_id", "RESTORED");
        DeviceInfoUtils.initIdentifiers(app);
        assertEquals("restored-id", DeviceInfoUtils.getDeviceId());
        assertEquals("RESTORED", DeviceInfoUtils.getFingerPrint(app));
    }

    @Test
    public void uniqueIdPrefersImeiThenAndroidIdThenDeviceId() {
        // The permission is granted so that the IMEI set on the shadow telephony manager can be
        // read.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDeviceId(0, "861234567890123");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals(DeviceInfoUtils.md5("861234567890123"), DeviceInfoUtils.getUniqueId(app));
        assertEquals("861234567890123", prefs.get("imei_id", ""));

        // After a reload, a stored all-zero IMEI is passed over, so the unique id drops to the MD5
        // of the Android id.
        prefs.set("imei_id", "000000000000000");
        DeviceInfoUtils.initIdentifiers(app);
        assertEquals(DeviceInfoUtils.md5("a1b2c3"), DeviceInfoUtils.getUniqueId(app));

        // With the Android id also empty, the last choice is the MD5 of the generated device id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        assertEquals(DeviceInfoUtils.md5(DeviceInfoUtils.getDeviceId()), DeviceInfoUtils.getUniqueId(app));
    }

    @Test
    public void md5IsLowercaseHexOfTheDigest() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DeviceInfoUtils.md5("abc"));
        // Each byte gives two digits: 0x0A gives 0a, 0xFF gives ff rather than a negative value,
        // and 0 gives 00.
        assertEquals("0aff00", DeviceInfoUtils.toHex(new byte[]{0x0A, (byte) 0xFF, 0}));
    }

    @Test
    public void metaDataValueMaincIsReplacedByTheApksChannel() throws Exception {
        Bundle metaData = new Bundle();
        metaData.putString("UMENG_CHANNEL", "mainc");
        metaData.putString("OTHER", "official");
        // Puts the meta-data on the package info that the package manager returns for this app.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        assertEquals("official", DeviceInfoUtils.getMetaDataValue(app, "OTHER"));
        // An absent key gives an empty string, not null.
        assertEquals("", DeviceInfoUtils.getMetaDataValue(app, "MISSING"));
        app.getApplicationInfo().sourceDir = apk(null);
        // The APK has no channel entry, so mainc is kept.
        assertEquals("mainc", DeviceInfoUtils.getMetaDataValue(app, "UMENG_CHANNEL"));
        app.getApplicationInfo().sourceDir = apk("META-INF/channel_huawei");
        // A META-INF/channel_ entry replaces mainc with the text that follows channel_ in the
        // entry name.
        assertEquals("huawei", DeviceInfoUtils.getMetaDataValue(app, "UMENG_CHANNEL"));
    }

    /**
     * Writes a zip with an empty AndroidManifest.xml and, when channelEntry is not null, one more
     * empty entry of that name, then returns the temp file's path for use as sourceDir.
     */
    private String apk(String channelEntry) throws Exception {
        File apk = File.createTempFile("app", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.closeEntry();
            if (channelEntry != null) {
                zip.putNextEntry(new ZipEntry(channelEntry));
                zip.closeEntry();
            }
        }
        return apk.getPath();
    }

    @Test
    public void networkHelpersFollowTheActiveNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        // Both the active network and the per-type Wi-Fi entry are set to the same connected info.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        assertEquals(ConnectivityManager.TYPE_WIFI, DeviceInfoUtils.getNetworkType(app));
        assertTrue(DeviceInfoUtils.isNetworkAvailable(app));
        assertTrue(DeviceInfoUtils.isNetworkConnected(app));

        // With no active network and no Wi-Fi or mobile entry, every helper reports no connection,
        // and the IP address is empty.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertEquals(-1, DeviceInfoUtils.getNetworkType(app));
        assertFalse(DeviceInfoUtils.isNetworkAvailable(app));
        assertFalse(DeviceInfoUtils.isNetworkConnected(app));
        assertEquals("", DeviceInfoUtils.getIpAddress(app));
        // A null context gives false instead of throwing.
        assertFalse(DeviceInfoUtils.isNetworkAvailable(null));
    }

    @Test
    public void noBluetoothAdapterGivesAnEmptyAddress() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH);
        // Robolectric then returns no default adapter, so the address falls back to an empty
        // string.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertEquals("", DeviceInfoUtils.getBluetoothAddress(app));
    }

    @Test
    public void appFacts() {
        // The label and package name come from this app's manifest as Robolectric loads it.
        assertEquals("文档识别", DeviceInfoUtils.getAppLabel(app));
        assertEquals("cn.dradador.recognizer", DeviceInfoUtils.getAppPackageName(app));
        // ShadowStatFs uses 4096-byte blocks, so 262144 blocks make 1073741824 bytes, shown as
        // 1.00 GB (1024³ bytes), and 131072 free and available blocks give 0.50 GB.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 262144, 131072, 131072);
        assertEquals("1.00 GB", DeviceInfoUtils.getTotalStorage(app));
        assertEquals("0.50 GB", DeviceInfoUtils.getAvailableStorage(app));
    }
}
