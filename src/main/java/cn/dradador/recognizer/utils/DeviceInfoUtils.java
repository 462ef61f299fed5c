/*
 * Collects device, network, storage, telephony and app details as strings or numbers and derives
 * identifiers from some of them. Many lookups catch their own exceptions and fall back to "", 0,
 * -1, null or "unknown" instead of throwing. The IMEI, fingerprint and device ID getters compute
 * lazily, fill their static field and write the value to preferences, while getImsi caches in
 * memory only. The fingerprint hashes the IMEI with Build fields and the Android ID, and
 * getUniqueId picks the IMEI, the Android ID or the device ID, in that order, before hashing.
 * getAvailableStorage reports what the last getTotalStorage call stored in availableSpace.
 */
package cn.dradador.recognizer.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.core.content.PermissionChecker;

import cn.dradador.recognizer.CameraDeteCtorApplication;

import sdk.channel.apk.reader.ChannelReader;

import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.UUID;

/**
 * Static device, network and app info helpers. Cached identifiers live in static fields and are
 * persisted through SharePreferenceUtil.
 */
public class DeviceInfoUtils {
    /**
     * Preference keys under which fetchImei, computeFingerPrint and generateDeviceId save their
     * results and initIdentifiers reads them back.
     */
    private static final String IMEI_ID_KEY = "imei_id";
    private static final String DEVICE_ID_KEY = "device_id";
    private static final String FINGER_PRINT_ID_KEY = "finger_print_id";

    private static String imei;
    private static String imsi;
    /**
     * Free bytes on the data partition, written only by getTotalStorage and 0 until that runs.
     */
    private static long availableSpace;
    private static String fingerPrintId;
    private static String deviceId;

    static {
        // An empty string marks an identifier as not yet known; the getters test for it and
        // compute on first use.
        imei = "";
        imsi = "";
        fingerPrintId = "";
        deviceId = "";
    }

    public static int getPlatformId() {
        return 1;
    }

    public static int getDefaultCode() {
        return 0;
    }

    /**
     * Returns false for a null context, a missing ConnectivityManager, no active network or any
     * exception; otherwise the active network's isAvailable flag.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = null;
                if (connectivityManager != null) {
                    networkInfo = connectivityManager.getActiveNetworkInfo();
                }
                if (networkInfo != null) {
                    return networkInfo.isAvailable();
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    // 获取AndroidManifest 中 meta-data 值
    public static int getMetaDataInt(Context context,String name) {
        // Stays 0 when the key is absent, the value is not an integer string such as "abc"
        // (Integer.valueOf throws), the app has no meta-data bundle or the lookup fails; a value
        // of "12" gives 12.
        int val = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object metaData = appInfo.metaData.get(name);

            if (metaData != null) {
                val = Integer.valueOf(metaData.toString());
            }
        } catch (Exception obj) {
        }
        return val;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * Divides bytes by 1024 three times and prints two decimals, so 5368709120 bytes gives "5.00
     * GB"; before getTotalStorage has run this reads "0.00 GB".
     */
    public static String getAvailableStorage(Context context) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        return decimalFormat.format((float) availableSpace / 1024.0F / 1024.0F / 1024.0F) + " GB";
    }

    /**
     * Returns "" when the device has no Bluetooth adapter. From API 23 the address is read by
     * reflection from the adapter's mService object, and only when the BLUETOOTH permission is
     * granted; any reflection exception leaves "". Older versions call getAddress directly.
     */
    public static String getBluetoothAddress(Context context) {
        String address = "";
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null) {
            return address;
        }
        // 通过反射读取蓝牙服务中的地址
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (PermissionChecker.checkSelfPermission(context, Manifest.permission.BLUETOOTH) == PermissionChecker.PERMISSION_GRANTED) {
                    Field field = btAdapter.getClass().getDeclaredField("mService");

                    field.setAccessible(true);
                    Object bluetoothManagerService = field.get(btAdapter);

                    if (bluetoothManagerService != null) {
                        Method method = bluetoothManagerService.getClass().getMethod("getAddress");
                        address = (String) (method.invoke(bluetoothManagerService));
                        Method method2 = bluetoothManagerService.getClass().getMethod("getName");
                        String name = (String) (method2.invoke(bluetoothManagerService));
                    }
                }
            } catch (NoSuchFieldException e) {
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        } else {
            address = btAdapter.getAddress();
        }
        return address;
    }

    /**
     * Total size is block count times block size, for example 1,000,000 blocks of 4096 bytes gives
     * 4,096,000,000 bytes, printed as "3.81 GB". As a side effect it stores free bytes, available
     * blocks times block size, in availableSpace for getAvailableStorage.
     */
    public static String getTotalStorage(Context context) {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        float totalStorage = 0.0F;

        // The long getters arrived in API 18; older versions use the int ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            long blockSize = stat.getBlockSizeLong();
            long totalBlocks = stat.getBlockCountLong();
            totalStorage = (float) totalBlocks * blockSize;

            long availableBlocks = stat.getAvailableBlocksLong();
            availableSpace = blockSize * availableBlocks;
        } else {
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            totalStorage = (float) totalBlocks * blockSize;
            long availableBlocks = stat.getAvailableBlocks();
            availableSpace = blockSize * availableBlocks;
        }

        return decimalFormat.format(totalStorage / 1024.0F / 1024.0F / 1024.0F) + " GB";
    }

    /**
     * Returns the first non-loopback address, over all interfaces, whose text has no colon, which
     * keeps IPv4 only; null when none is found or the interfaces can't be listed.
     */
    private static InetAddress getLocalInetAddress() {
        InetAddress inetAddress = null;
        try {
            Enumeration<NetworkInterface> enNetworkInterfaces = NetworkInterface.getNetworkInterfaces();

            while (enNetworkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = enNetworkInterfaces.nextElement();
                Enumeration<InetAddress> enInetAddresses = networkInterface.getInetAddresses();

                while (enInetAddresses.hasMoreElements()) {
                    inetAddress = enInetAddresses.nextElement();
                    //跳过回环地址和IPv6地址
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.getHostAddress().contains(":")) {
                        break;
                    } else {
                        // Resetting to null lets the outer loop tell a match from an interface
                        // whose addresses all were rejected.
                        inetAddress = null;
                    }
                }
                if (inetAddress != null) {
                    break;
                }
            }
        } catch (SocketException e) {
        }
        return inetAddress;
    }

    /**
     * Reuses the value restored by initIdentifiers or computed earlier; otherwise hashes and saves
     * a new one.
     */
    public static String getFingerPrint(Context context) {
        if (TextUtils.isEmpty(fingerPrintId)) {
            fingerPrintId = computeFingerPrint(context);
        }
        return fingerPrintId;
    }

    /**
     * The network type is read again for the second branch, so a change between the two reads can
     * skip both.
     */
    @SuppressLint("DefaultLocale")
    public static String getIpAddress(Context context) {
        // Other types and no network fall through to "".
        if (getNetworkType(context) == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = null;
            if (wifiManager != null) {
                wifiInfo = wifiManager.getConnectionInfo();
            }
            int ipAddress = 0;
            if (wifiInfo != null) {
                ipAddress = wifiInfo.getIpAddress();
            }
            return String.format("%d.%d.%d.%d", ipAddress & 0xff, (ipAddress >> 8) & 0xff, (ipAddress >> 16) & 0xff, (ipAddress >> 24) & 0xff);
        } else if (getNetworkType(context) == ConnectivityManager.TYPE_MOBILE) {
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            } catch (Exception ex) {
            }
        }
        return "";
    }

    /**
     * 获取设备的IMEI/MEID码
     */
    public static String getImei(Context context) {
        // Returns the cached or restored IMEI; otherwise fetchImei reads it, caches it and saves
        // it.
        if (imei != null && !imei.equals("")) {
            return imei;
        }
        return fetchImei(context);
    }

    /**
     * 获取设备的SIM1的IMEI/MEID码
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImeiSlot0(Context context) {
        String imei;
        try {
            // Slot 0 is tried with getImei first and getDeviceId second, both by reflection; ""
            // only when both throw, and a null return from the method comes back as null.
            imei = invokeTelephonyMethod(context, "getImei", 0);
        } catch (ImeiLookupException e1) {
            try {
                imei = invokeTelephonyMethod(context, "getDeviceId", 0);
            } catch (ImeiLookupException e2) {
                imei = "";
            }
        }
        return imei;
    }

    /**
     * 获取设备的SIM2的IMEI/MEID码
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImeiSlot1(Context context) {
        String imei;
        try {
            // Same two-step fallback as getImeiSlot0, for slot index 1.
            imei = invokeTelephonyMethod(context, "getImei", 1);
        } catch (ImeiLookupException e1) {
            try {
                imei = invokeTelephonyMethod(context, "getDeviceId", 1);
            } catch (ImeiLookupException e2) {
                imei = "";
            }
        }
        return imei;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    @SuppressLint("HardwareIds")
    public static String getSerial() {
        return Build.SERIAL;//序列号
    }

    public static String getMacAddress(Context context) {

        String mac;
        // Below API 24 the first line of the wlan0 sysfs file is used; from API 24 the hardware
        // address of the interface holding the local IPv4 address is formatted, which can be null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            mac = getMacAddressFromFile();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mac = getHardwareMacAddress();
        } else {
            mac = "";
        }

        return mac;
    }

    /**
     * Returns the ConnectivityManager type constant of the active network, such as TYPE_WIFI, or
     * -1 for a null context, no active network or an exception; getIpAddress branches on it.
     */
    public static int getNetworkType(Context context) {
        if (context != null) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = null;
                if (connectivityManager != null) {
                    networkInfo = connectivityManager.getActiveNetworkInfo();
                }
                if (networkInfo != null) {
                    return networkInfo.getType();
                }
            } catch (Exception e) {
            }
        }
        return -1;
    }

    /**
     * True when the mobile or Wi-Fi network info reports connected; other transports are not
     * checked.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if ((mobile != null && mobile.isConnected()) || (wifi != null && wifi.isConnected())) return true;
        }
        return false;
    }

    /**
     * 获取包名(当前应用)
     */
    public static String getAppPackageName(Context context) {
        String packageName = "";
        try {
            packageName = context.getPackageName();
        } catch (Exception e) {
        }
        return packageName;
    }

    /**
     * 获取屏幕分辨率
     */
    public static String getScreenResolution(Context context) {
        // From API 17 the real display size including system bars is printed as width*height, for
        // example "1080*2340"; the DisplayMetrics fallback prints height first, for example
        // "2340*1080".
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point point = new Point();
            windowManager.getDefaultDisplay().getRealSize(point);
            return point.x + "*" + point.y;
        } else {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int screenHeight = dm.heightPixels;
            int screenWidth = dm.widthPixels;
            return screenHeight + "*" + screenWidth;
        }
    }

    /**
     * 获取运营商名称
     */
    public static String getOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A null operator name becomes "".
        String operatorName = tm.getNetworkOperatorName();
        if (operatorName == null) {
            operatorName = "";
        }
        return operatorName;
    }

    /**
     * 获取系统内存
     */
    public static String getTotalMemory(Context context) {
        // totalMem is in bytes; dividing by 1024 three times gives gigabytes with two decimals.
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        long totalMemory = memoryInfo.totalMem;
        return decimalFormat.format((float) totalMemory / 1024.0F / 1024.0F / 1024.0F) + " GB";
    }

    public static String getUserAgent(Context context) {
        // A temporary WebView supplies the default user agent and is destroyed right after the
        // read.
        WebView webView = new WebView(context);
        String userAgent = webView.getSettings().getUserAgentString();
        webView.destroy();
        return userAgent;
    }

    /**
     * When Wi-Fi is connected and the SSID is non-null, the surrounding quotes are removed, so
     * "\"Home\"" becomes "Home". If Wi-Fi is not connected but connection info exists, its SSID is
     * still returned after the same quote stripping. An SSID of exactly two characters is returned
     * unchanged because of the length > 2 test.
     */
    public static String getWifiSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conMan != null && conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null
                && conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED &&
                wifiInfo != null && wifiInfo.getSSID() != null) {
                String ssid = wifiInfo.getSSID();
                if (ssid.length() > 2 && ssid.substring(0, 1).equals("\"") &&
                    ssid.substring(ssid.length() - 1, ssid.length()).equals("\"")) {
                    return ssid.substring(1, ssid.length() - 1);
                } else {
                    return ssid;
                }
            }

            if (wifiInfo != null) {
                String ssidString = wifiInfo.getSSID();
                if (ssidString.length() > 2 && ssidString.substring(0, 1).equals("\"") && ssidString.substring(ssidString.length() - 1, ssidString.length()).equals("\"")) {
                    ssidString = ssidString.substring(1, ssidString.length() - 1);
                }
                return ssidString;
            }

        }
        return "";
    }

    public static boolean isSimReady(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as SIM_STATE_UNKNOWN, which is not ABSENT, so this
        // returns true.
        int simState = (telephonyManager != null) ? telephonyManager.getSimState() : TelephonyManager.SIM_STATE_UNKNOWN;
        if (TelephonyManager.SIM_STATE_ABSENT != simState) {
            return true;
        }
        return false;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String fetchImei(Context context) {
        // Starts from "" so the per-slot ids are appended to a clean value.
        imei = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if(tm != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // From API 23 the id of each slot is appended, with a comma after the first
                    // when there are two slots, giving "A,B".
                    for (int i = 0; i < tm.getPhoneCount(); i++) {
                        imei += tm.getDeviceId(i);
                        if (tm.getPhoneCount() == 2 && i == 0) {
                            imei += ",";
                        }
                    }
                }
                // With nothing collected the single-slot getDeviceId is used; an exception or an
                // empty final value turns into "unknown", which is then saved like any other
                // value.
                if (imei == null || TextUtils.isEmpty(imei)) {
                    imei = tm.getDeviceId();
                }
            } catch (Exception ignored) {
                Log.e("AppData", "initImei: ignored = " + ignored);
                imei = "unknown";
            }
        }
        if(TextUtils.isEmpty(imei)){
            imei = "unknown";
        }
        SharePreferenceUtil.Companion.getInstance().set(IMEI_ID_KEY, imei);
        return imei;
    }

    public static String getImsi(Context context) {
        // An absent SIM returns "" before the cache is consulted, so a cached IMSI is not returned
        // then.
        if (!isSimReady(context)) {
            return "";
        }
        if (imsi != null && !imsi.equals("")) {
            return imsi;
        }
        return fetchImsi(context);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String fetchImsi(Context context) {
        // A null from getSubscriberId is returned and cached as null, so the next getImsi call
        // fetches again; an exception leaves "".
        imsi = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if(tm != null) {
            try {
                imsi = tm.getSubscriberId();
            } catch (Exception ignored) {
            }
        }
        return imsi;
    }


    /**
     * Must run before the getters that persist, because it initialises SharePreferenceUtil. It also
     * seeds the fingerprint, device ID and IMEI caches. The IMSI is not restored.
     */
    public static void initIdentifiers(Context context) {
        SharePreferenceUtil.Companion.getInstance().init(context);
        // The empty default keeps an unsaved identifier in its not-yet-known state, so its getter
        // computes and saves it on first use.
        fingerPrintId = SharePreferenceUtil.Companion.getInstance().get(FINGER_PRINT_ID_KEY, "");
        deviceId = SharePreferenceUtil.Companion.getInstance().get(DEVICE_ID_KEY, "");
        imei = SharePreferenceUtil.Companion.getInstance().get(IMEI_ID_KEY, "");
    }

    /**
     * Returns the meta-data value as a string, or "" when the key is missing or the lookup fails.
     * When the value is "mainc", the ChannelReader result replaces it if that result is non-empty.
     */
    public static String getMetaDataValue(Context context, String name) {
        String val = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object metaData = appInfo.metaData.get(name);
            if (metaData != null) {
                if(metaData.toString().equals("mainc")){
                    String v = ChannelReader.getChannel(context);
                    Log.d("sss","getMeta humeChannel = "+v);
                    if(!TextUtils.isEmpty(v))
                        val = v;
                    else
                        val = metaData.toString();
                }else{
                    val = metaData.toString();
                }
            }
        } catch (Exception obj) {

        }
        return val;
    }

    /**
     * Resolves the application label through its string resource; returns "" when labelRes is 0 or
     * the lookup throws.
     */
    public static String getAppLabel(Context context) {
        PackageManager packageManager;
        String val = "";
        int labelRes = 0;
        try {
            packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            labelRes = applicationInfo.labelRes;
            if (labelRes != 0) {
                return context.getResources().getString(labelRes);
            }
        } catch (Exception obj) {

        }
        return val;
    }

    /**
     * Carries only the name of the failed method, letting the slot getters catch it and try the
     * next method.
     */
    private static class ImeiLookupException extends Exception {

        private static final long serialVersionUID = -3241033488141442594L;

        public ImeiLookupException(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * Finds a public method of that name taking one int on the runtime TelephonyManager class and
     * calls it with slotId. Any exception, including a missing method or a null manager, becomes
     * an ImeiLookupException named after the method; a null result returns null.
     */
    private static String invokeTelephonyMethod(Context context, String predictedMethodName, int slotId) throws ImeiLookupException {
        String result = null;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Class<?> telephonyClass = Class.forName(telephonyManager.getClass().getName());
            Class<?>[] parameter = new Class[1];
            parameter[0] = int.class;
            Method getSimID = telephonyClass.getMethod(predictedMethodName, parameter);
            Object[] obParameter = new Object[1];
            obParameter[0] = slotId;
            Object obPhone = getSimID.invoke(telephonyManager, obParameter);

            if (obPhone != null) {
                result = obPhone.toString();
            }
        } catch (Exception e) {
            throw new ImeiLookupException(predictedMethodName);
        }
        return result;
    }

    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }

    /**
     * Formats the bytes as upper-case, colon-separated two-digit hex, for example {0x0a, 0x1b}
     * gives "0A:1B". Returns null when there is no local address, the interface has no hardware
     * address or anything throws.
     */
    private static String getHardwareMacAddress() {
        String address = null;
        try {
            NetworkInterface ne = NetworkInterface.getByInetAddress(getLocalInetAddress());
            byte[] bytes = ne.getHardwareAddress();
            StringBuffer stringBuffer = new StringBuffer();

            for (int i = 0; i < bytes.length; i++) {
                if (i != 0) {
                    stringBuffer.append(':');
                }
                String str = Integer.toHexString(bytes[i] & 0xFF);
                // 0 + str is string concatenation, so a single digit such as "a" becomes "0a".
                stringBuffer.append(str.length() == 1 ? 0 + str : str);
            }
            address = stringBuffer.toString().toUpperCase();
        } catch (Exception e) {
        }
        return address;
    }

    /**
     * 从系统文件读取mac地址
     */
    private static String getMacAddressFromFile() {
        // This placeholder is returned when the wlan0 file can't be read.
        String macAddress = "02:00:00:00:00:00";

        try {
            String str = "";
            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            while (str != null) {
                str = input.readLine();
                if (str != null) {
                    macAddress = str.trim();
                    break;
                }
            }
            input.close();
            pp.destroy();
        } catch (Exception e) {
            Log.e("----->NetInfoManager", "getMacAddress:" + e.toString());
        }
        // An empty first line from wlan0 moves on to the eth0 file, upper-cased and cut to 17
        // characters, the length of "AA:BB:CC:DD:EE:FF"; if that fails too, "" is returned.
        if("".equals(macAddress)) {
            try {
                return loadFileAsString("/sys/class/net/eth0/address")
                    .toUpperCase().substring(0, 17);
            } catch (Exception ex) {
                Log.e("----->NetInfoManager", "getMacAddress:" + ex.toString());
            }
        }
        return macAddress;
    }

    /**
     * A random UUID created once and saved, so initIdentifiers restores it instead of creating a
     * new one.
     */
    public static String getDeviceId() {
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = generateDeviceId();
        }
        return deviceId;
    }

    /**
     * Prefers the application's IMEI unless it is empty or starts with "000000", then the Android
     * ID, then the saved UUID; the chosen value is MD5-hashed to 32 lowercase hex characters.
     */
    public static String getUniqueId(Context context) {
        String imei = CameraDeteCtorApplication.Companion.getInstance().getImei();
        if(!TextUtils.isEmpty(imei) && !imei.startsWith("000000")) {
            return md5(imei);
        }

        String androidId = getAndroidId(context);
        if(!TextUtils.isEmpty(androidId)) {
            return md5(androidId);
        }
        return md5(getDeviceId());
    }

    public static String getUniqueIdWithTime() {
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = generateDeviceId();
        }
        // Appending the current epoch milliseconds makes each call return a different string for
        // the same device.
        return deviceId + System.currentTimeMillis();
    }

    private static String loadFileAsString(String fileName) throws Exception {
        FileReader reader = new FileReader(fileName);
        String text = loadReaderAsString(reader);
        reader.close();
        return text;
    }

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, for
     * example "abc" gives 900150983cd24fb0d6963f7d28e17f72; null if MD5 is unavailable.
     */
    public static String md5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("md5").digest(string.getBytes());
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        return toHex(hash);
    }

    public static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF maps a signed byte to 0..255, so -1 gives "ff" and 5 gives "5",
            // padded to "05".
            String str = Integer.toHexString(b & 0xFF);
            if (str.length() == 1) {
                str = "0" + str;
            }
            hex.append(str);
        }
        return hex.toString();
    }

    private static String loadReaderAsString(Reader reader) throws Exception {
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[4096];
        // Reads in 4096-character chunks until read returns -1 at end of stream.
        int readLength = reader.read(buffer);
        while (readLength >= 0) {
            builder.append(buffer, 0, readLength);
            readLength = reader.read(buffer);
        }
        return builder.toString();
    }

    public static String getSavedFloatFirst() {
        // The stored float is returned as text, with -1f printed as "-1.0" when nothing is saved.
        return SharePreferenceUtil.Companion.getInstance().get(SharePreferenceUtil.Companion.getSavedFloatFirstKey(), -1f).toString();
    }

    public static String getSavedFloatSecond() {
        return SharePreferenceUtil.Companion.getInstance().get(SharePreferenceUtil.Companion.getSavedFloatSecondKey(), -1f).toString();
    }

    /**
     * Concatenates the IMEI, which may itself trigger fetchImei and save it, the Build fields and
     * the Android ID, and hashes the result with MD5. A change in any input gives a different
     * hash, but the saved value keeps being returned by getFingerPrint.
     */
    private static String computeFingerPrint(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(getImei(context));
        sb.append(Build.ID);  //Either a changelist number, or a label like "M4-rc20".
        sb.append(Build.DISPLAY);  //A build ID string meant for displaying to the user
        sb.append(Build.PRODUCT);  //The name of the overall product.
        sb.append(Build.DEVICE);  //The name of the industrial design.
        sb.append(Build.BOARD);  //The name of the underlying board, like "goldfish".
        sb.append(Build.MANUFACTURER);
        sb.append(Build.BRAND);  //The brand (e.g., carrier) the software is customized for, if any.
        sb.append(Build.MODEL);  //The end-user-visible name for the end product.
        sb.append(Build.BOOTLOADER);
        sb.append(Build.HARDWARE);  //The name of the hardware (from the kernel command line or /proc).
        sb.append(Build.TYPE);  //A string describing the kind of build, like "eng" or "user"
        sb.append(Build.TAGS);  //Lists comma-separated tags describing the build, like "tested" or "signed".
        sb.append(Build.FINGERPRINT);  //A string that uniquely identifies this build.
        sb.append(Build.HOST);
        sb.append(Build.USER);
        sb.append(getAndroidId(context));
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
        }

        byte[] rawid = sb.toString().getBytes();
        md.update(rawid, 0, rawid.length);
        byte[] hash = md.digest();

        String fingerPrint = "";
        for (int i = 0; i < hash.length; i++) {
            // Bytes up to 0x0f get a leading zero so every byte gives two characters; 0x0a becomes
            // "0a", then "0A" after upper-casing.
            if ((hash[i] & 0xff) <= 0x0f) {
                fingerPrint += "0";
            }
            fingerPrint += Integer.toHexString(hash[i] & 0xff);
        }
        fingerPrint = fingerPrint.toUpperCase();

        SharePreferenceUtil.Companion.getInstance().set(FINGER_PRINT_ID_KEY, fingerPrint);
        return fingerPrint;
    }

    private static String generateDeviceId() {
        // A random type-4 UUID in its 36-character text form, saved right away so later runs
        // restore it.
        String id = UUID.randomUUID().toString();
        SharePreferenceUtil.Companion.getInstance().set(DEVICE_ID_KEY, id);
        return id;
    }

}
