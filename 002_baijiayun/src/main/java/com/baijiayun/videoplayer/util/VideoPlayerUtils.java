/*
 * Static helpers for a video player: text formatting of durations, speeds and sizes; URL helpers;
 * a device ID kept in shared preferences; header escaping and a user-agent string; hashing, AES
 * decryption and byte/char conversion; and network type and cell signal readings. The preferences
 * field is the only shared state. init sets it and then asks for the ID. getUUID sets it itself if
 * init was skipped. All other methods are stateless and can be called in any order.
 */
package com.baijiayun.videoplayer.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.baijiayun.constant.VideoDefinition;
import com.baijiayun.videoplayer.core.R;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class VideoPlayerUtils {
    private static final String SP_NAME = "sp_bj_video_player";
    private static final String SP_KEY_UUID = "sp_key_uuid";
    private static final String SP_KEY_CUR_USER_DB_INFO = "sp_key_cur_user_info";
    private static final String SP_KEY_HAS_UUID = "sp_key_has_uuid";
    /**
     * Null until init, or until getUUID runs with a non-null context; while it stays null and no
     * context is given, getUUID returns "".
     */
    private static SharedPreferences sp;

    public static void init(Context context){
        sp = context.getSharedPreferences(SP_NAME,Context.MODE_PRIVATE);
        // Calls getUUID here so that the ID is generated and persisted as soon as the helper is
        // initialised.
        getUUID(context);
    }

    /**
     * Splits the absolute value into hours, minutes and seconds and drops the hour field when it
     * is zero, e.g. 3725 gives "01:02:05" and -75 gives "- 01:15".
     */
    public static String formatDuration(int seconds) {
        int positiveSeconds = Math.abs(seconds);
        int hour = positiveSeconds / 3600;
        int min = positiveSeconds % 3600 / 60;
        int sec = (positiveSeconds % 3600) % 60 % 60;
        String str = (hour > 0) ? String.format("%02d:%02d:%02d", hour, min,
                sec) : String.format("%02d:%02d", min, sec);
        return seconds < 0 ? "- " + str : str;
    }

    /**
     * The hour field is always shown, and leftover milliseconds round the seconds up, e.g. 59001
     * ms gives ceil(59.001) = 60 seconds, which is carried to give "00:01:00".
     */
    public static String formatDurationMs(int msec) {
        int hour = msec / 1000 / 3600;
        int min = msec / 1000 % 3600 / 60;
        int sec = (int) Math.ceil(1.0 * (msec - hour * 3600 * 1000 - min * 60 * 1000) / 1000);
        // Rounding up can push sec to 60, so it is carried into minutes, and that carry can in
        // turn push min to 60.
        if (sec >= 60){
            sec -= 60;
            min += 1;
        }
        if (min >= 60){
            min -= 60;
            hour += 1;
        }
        String str = String.format("%02d:%02d:%02d",hour,min,sec);
        return msec < 0 ? "- " + str : str;
    }

    /**
     * Parses "HH:MM:SS" into total seconds, e.g. "01:02:05" gives 3725; fewer than three
     * colon-separated fields, or a non-integer field, makes this throw.
     */
    public static int formatDuration(String time) {
        String[] timeArray = time.split(":");
        int hour = Integer.parseInt(timeArray[0]);
        int min = Integer.parseInt(timeArray[1]);
        int sec = Integer.parseInt(timeArray[2]);
        return hour * 3600 + min * 60 +sec;
    }

    /**
     * Same split as formatDuration(int), but forceShowHour keeps a zero hour field, e.g. 75 with
     * true gives "00:01:15".
     */
    public static String formatDuration(int seconds, boolean forceShowHour) {
        int positiveSeconds = Math.abs(seconds);
        int hour = positiveSeconds / 3600;
        int min = positiveSeconds % 3600 / 60;
        int sec = (positiveSeconds % 3600) % 60 % 60;
        String str = (hour > 0||forceShowHour) ? String.format("%02d:%02d:%02d", hour, min, sec) : String.format("%02d:%02d", min, sec);
        return seconds < 0 ? "- " + str : str;
    }

    /**
     * Uses decimal units (1000, not 1024), and a non-positive byte count or time gives "0 B/s";
     * e.g. 2,500,000 bytes in 2000 ms is 1,250,000 B/s, shown as "1.25 MB/s". Locale.US keeps '.'
     * as the decimal separator.
     */
    public static String formatSpeed(long doneByte, long elapseInMillisecond){
        if (elapseInMillisecond <= 0)
            return "0 B/s";
        if (doneByte <= 0)
            return "0 B/s";
        float bytesPerSecond = doneByte * 1000.0f / elapseInMillisecond;
        if (bytesPerSecond >= 1000 * 1000){
            return String.format(Locale.US, "%.2f MB/s", bytesPerSecond / 1000 / 1000);
        }else if (bytesPerSecond >= 1000){
            return String.format(Locale.US, "%.1f KB/s", bytesPerSecond / 1000);
        }else{
            return String.format(Locale.US, "%d B/s", (long) bytesPerSecond);
        }
    }

    /**
     * E.g. 1500 gives "1.50 sec", while 999 gives "999 msec".
     */
    public static String formatDurationMilli(long milli){
        if (milli >= 1000){
            return String.format(Locale.US, "%.2f sec", milli / 1000.0f);
        }else {
            return String.format(Locale.US, "%d msec", milli);
        }
    }

    /**
     * Each unit starts at 0.1 of the next, so 150,000 bytes shows as "0.15 MB" and 500 bytes as
     * "0.5 KB".
     */
    public static String formatSize(long doneByte){
        if (doneByte >= 100 * 1000){
            return String.format(Locale.US, "%.2f MB", doneByte / 1000.0f / 1000);
        }else if (doneByte >= 100){
            return String.format(Locale.US, "%.1f KB", doneByte / 1000.0f);
        }else {
            return String.format(Locale.US, "%d B", doneByte);
        }
    }

    /**
     * Only input starting with the scheme prefix is decoded; null, other strings and any input
     * whose decoding throws are returned unchanged.
     */
    public static String decodeUrl(String video_url) {
        final String prefix = "bjcloudvod://";

        if (null == video_url || !video_url.startsWith(prefix)) {
            return video_url;
        }

        String url_source = video_url.substring(prefix.length());

        String decoded = null;
        try {
            // The text after the prefix is URL-safe Base64, and ISO8859-1 maps each decoded byte
            // to exactly one char in the range 0 to 255.
            char[] tmpBuf = (new String(java.util.Base64.getUrlDecoder()
                    .decode(url_source.getBytes("UTF-8")), "ISO8859-1")).toCharArray();
            // The first char is not part of the output: its value mod 8 is a flag that scales the
            // per-position key. Empty decoded data makes this index throw, and the catch then
            // returns the input.
            byte flag = (byte) (tmpBuf[0] % 8);
            StringBuilder dBuf = new StringBuilder();

            for (int i = 0, sz = tmpBuf.length - 1; i < sz; ) {

                // For output position i, the key (i % 4) * flag + i % 3 + 1 is subtracted from
                // char i+1, e.g. flag 2 and i 5 give 1*2 + 2 + 1 = 5. The ++i on the next line
                // both advances the loop and skips the flag char.
                int dKey = (i % 4) * flag + i % 3 + 1;
                char encodedChar = tmpBuf[++i];
                dBuf.append((char) (encodedChar - (char) dKey));
            }
            decoded = dBuf.toString();

        } catch (Exception e) {
            e.printStackTrace();
            return video_url;
        }
        return decoded;
    }

    /**
     * Inverts every bit of the file's first 64 bytes in place by XOR with 255, so a second call
     * restores them. A missing file returns silently, and IO errors are printed, not thrown.
     */
    public static void simpleEncryptFile(String downloadPath) {
        File of = new File(downloadPath);
        if (!of.exists())
            return;

        byte[] header = new byte[64];

        {
            try (RandomAccessFile rafile = new RandomAccessFile(of, "rw")) {
                rafile.read(header, 0, header.length);

                for (int i = 0; i < header.length; ++i)
                    header[i] ^= 255;

                // The read moved the file pointer, so without this seek the changed header would
                // be written after the original bytes instead of over them.
                rafile.seek(0);
                rafile.write(header);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 本地保存UUID, 生成随机值
     * @param context context
     */
    public static String getUUID(Context context) {
        // Opens the preferences lazily when init was not called; with neither store nor context,
        // "" is returned and nothing is stored.
        if (sp == null) {
            if (context != null) {
                sp = context.getSharedPreferences(SP_NAME,Context.MODE_PRIVATE);
            } else {
                return "";
            }
        }
        // The separate boolean flag, not whether the string exists, decides if an ID exists; once
        // it is set, every later call returns the stored value.
        boolean hasUUID = sp.getBoolean(SP_KEY_HAS_UUID, false);
        if (hasUUID){
            return sp.getString(SP_KEY_UUID, "");
        }

        // generate uuid
        String uuid = generateUUID();

        SharedPreferences.Editor editor = sp.edit();
        editor.putString(SP_KEY_UUID, uuid);
        editor.putBoolean(SP_KEY_HAS_UUID,true);
        // apply writes to disk asynchronously, but the in-memory preferences change at once, so
        // the next call already sees the flag.
        editor.apply();
        return uuid;
    }

    /**
     * Builds an 8-4-4-4-12 hex layout from eight 4-char chunks taken from Math.random.
     */
    private static String generateUUID() {
        return String.format("%s-%s-%s-%s-%s", seed() + seed(), seed(),
                seed(), seed(), seed() + seed() + seed());
    }

    private static String seed() {
        // (1 + r) * 0x10000 lies in [0x10000, 0x20000), so its hex always has five digits starting
        // with '1'; dropping that digit leaves exactly four with leading zeros kept, e.g. 0x1002a
        // gives "002a".
        return Integer.toHexString((int) ((1 + Math.random()) * 0x10000)).substring(1);
    }

    /**
     * Encode head info string, eg:cookie, user-agent
     * @param source source
     * @return 返回转码后字符串
     */
    public static String encodeHeadInfo(String source) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0, len = source.length(); i < len; ++i) {
            char c = source.charAt(i);
            if (c <= 0x1f || c >= 0x7f) {
                buf.append(String.format("\\u%04x", (int) c));
            } else {
                buf.append(c);
            }
        }
        return buf.toString();
    }

    /**
     * Produces brand and model, "-android-", the release, "|", the package name and versionName,
     * then a fixed player tag; if the package lookup fails, the string stops after the "|".
     */
    public static String getUAString(Context context) {
        StringBuffer ua = new StringBuffer();
        try {
            ua.append(Build.BRAND);
            ua.append(Build.MODEL);
            ua.append("-android-");
            ua.append(Build.VERSION.RELEASE);
            ua.append("|");
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            ua.append(pi.packageName);
            ua.append(pi.versionName);
            ua.append("|BJVideoPlayer");
            ua.append("4.8.0-codec");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return ua.toString();
    }

    /**
     * Bytes received by this app's uid; both UNSUPPORTED and any exception give 0, so callers
     * cannot tell "nothing received" from "unknown".
     */
    public static long getTotalRxBytes(Context context) {
        try {
            int uid = context.getApplicationInfo().uid;
            long rxBytes = TrafficStats.getUidRxBytes(uid);
            if (rxBytes != TrafficStats.UNSUPPORTED) {
                return rxBytes;
            }
            Log.w("BJPlayerView", "getTotalRxBytes unsupported !");
            return 0;
        } catch (Exception e) {
            Log.e("BJPlayerView", "getTotalRxBytes error !");
            return 0;
        }
    }

    public static String replaceIllegalChar(String s) {
        /*
         *  \             在字符类中，将下一个字符视为文字
            /           "\/"-- /
            :           ":"-- :
            *           "*"-- *
            ?           "?"-- ?
            <           "<"-- <
            >           ">"-- >
            |           "|"-- |
         */
        Pattern p = Pattern.compile("[\\\\/:\\*\\?<>\\|]");
        // The matched characters are removed, not replaced, e.g. "a:b?c" gives "abc", so different
        // inputs can end up with the same name.
        return p.matcher(s).replaceAll("");
    }

    /**
     * Depth-first: children are deleted before their directory, because a non-empty directory
     * cannot be removed. The results of delete are ignored.
     */
    public static void deleteFile(File rootF) {
        if (rootF.isDirectory()) {
            for (File f : rootF.listFiles()) {
                deleteFile(f);
            }
            rootF.delete();
        } else if (rootF.exists()) {
            rootF.delete();
        }
    }

    /**
     * BigInteger with signum 1 reads the digest as positive, and %032x pads it with leading zeros
     * to 32 hex chars. MD5 and UTF-8 are required on every Java platform, so the AssertionError
     * branch is not expected to run.
     */
    public static String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes("UTF-8"));
            byte[] messageDigest = digest.digest();

            // Create Hex String
            BigInteger number = new BigInteger(1, messageDigest);
            String md5 = String.format("%032x", number);
            return md5;
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new AssertionError();
        }
    }

    /**
     * Same digest as md5, but returned as the raw 16 bytes.
     */
    public static byte[] md5WithByte(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes("UTF-8"));
            return digest.digest();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new AssertionError();
        }
    }

    public static <T> boolean isEmptyList(final List<T> list) {
        return (list == null || list.size() == 0);
    }

    public static String getAndroidVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Avoids naming the maker twice when the model already starts with it; the check is
     * case-sensitive.
     */
    public static String getDeviceName() {
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        }
        return manufacturer + " " + model;
    }

    /**
     * 获取网络类型
     * @param context context
     * @return 获取网络类型
     */
    public static String getAPNType(Context context){
        // Returns "Wi-Fi", "4G", "3G", "2G" or "Unknown", or "" for an active network that is
        // neither Wi-Fi nor mobile.
        String netType = "";
        ConnectivityManager connMgr = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) {
            return "Unknown";
        }

        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null) {
            return "Unknown";
        }

        int nType = networkInfo.getType();
        // wifi
        if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = "Wi-Fi";
        }
        // 移动流量
        else if (nType == ConnectivityManager.TYPE_MOBILE) {
            // A mobile subtype maps to a generation only when not roaming, so roaming always gives
            // "Unknown". 4G covers LTE up to subtype 19, while 3G counts only UMTS, HSDPA and
            // EVDO_0, so other 3G subtypes also give "Unknown".
            int nSubType = networkInfo.getSubtype();
            TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (mTelephony == null) {
                return "Unknown";
            }
            // 3G   联通的3G为UMTS或HSDPA 电信的3G为EVDO
            // 19 is LTE carrier aggregation
            if (nSubType >= TelephonyManager.NETWORK_TYPE_LTE && nSubType <= 19
                    && !mTelephony.isNetworkRoaming()) {
                netType = "4G";
            } else if ((nSubType == TelephonyManager.NETWORK_TYPE_UMTS
                    || nSubType == TelephonyManager.NETWORK_TYPE_HSDPA
                    || nSubType == TelephonyManager.NETWORK_TYPE_EVDO_0) && !mTelephony.isNetworkRoaming()) {
                netType = "3G";
            } else if ((nSubType == TelephonyManager.NETWORK_TYPE_GPRS
                    || nSubType == TelephonyManager.NETWORK_TYPE_EDGE
                    || nSubType == TelephonyManager.NETWORK_TYPE_CDMA)
                    && !mTelephony.isNetworkRoaming()) {
                netType = "2G";
            } else {
                netType = "Unknown";
            }
        }
        return netType;
    }

    public static String getUrlFileName(String url) {
        int end = url.lastIndexOf('?');
        if(end > 1) {
            return url.substring(url.lastIndexOf('/') + 1, end);
        }
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * The query is cut off before the suffix check, so "x.m3u8?k=1" matches ".m3u8"; the
     * comparison is case-sensitive.
     */
    public static boolean isTargetUrl(String url, String fileSuffix) {
        if (TextUtils.isEmpty(url))
            return false;
        if (url.contains("?")) {
            url = url.substring(0, url.indexOf("?"));
        }
        return url.endsWith(fileSuffix);
    }

    /**
     * Null or empty input gives "", and text without '?' is returned as is.
     */
    public static String getUrlWithoutParams(String url) {
        if (TextUtils.isEmpty(url))
            return "";
        if (!url.contains("?"))
            return url;
        return url.substring(0, url.indexOf("?"));
    }

    /**
     * The key must be 16, 24 or 32 bytes for AES. Any failure, such as a wrong key length or bad
     * padding, is printed and gives null, so callers must check the result.
     */
    public static byte[] aesDecrypt(byte[] key, byte[] content) {
        try {
            //根据密匙字符串生成密匙对象,并指定加密规范为AES
            SecretKeySpec secretKey = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");//PKC5Padding
            cipher.init(Cipher.DECRYPT_MODE, secretKey);//将cipher初始化为"解密"模式
            byte[] decryptResult = cipher.doFinal(content);//解密得到的结果,原文字节数组
            return decryptResult;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Swaps ends toward the middle in place and returns the same array, so the caller's array is
     * changed too.
     */
    public static  byte[] reverse(byte[] b){
        for(int i = 0;i<b.length/2;i++) {
            byte temp = b[b.length-i-1];
            b[b.length-i-1] = b[i];
            b[i] = temp;
        }
        return b;
    }

    /**
     * flip sets the limit to the bytes written and the position to 0, so decode reads the whole
     * input. The char count can differ from the byte count for multibyte charsets.
     */
    public static char[] getChars(byte[] bytes, Charset cs) {
        java.nio.ByteBuffer bb = java.nio.ByteBuffer.allocate(bytes.length);
        bb.put(bytes);
        bb.flip();
        java.nio.CharBuffer cb = cs.decode(bb);
        char[] chars = new char[cb.remaining()];
        cb.get(chars);
        return chars;
    }

    /**
     * The loop overwrites dbm, so the result is the dBm of the last GSM, CDMA, WCDMA or LTE cell
     * in the list. It is -1 when the list is null or holds none of these types. The annotation
     * only silences lint, and the permission must still be held.
     */
    @SuppressLint("MissingPermission")
    public static int getMobileDbm(Context context) {
        int dbm = -1;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();
        if (cellInfoList != null) {
            for (final CellInfo info : cellInfoList) {
                if (info instanceof CellInfoGsm) {
                    final CellSignalStrengthGsm gsm = ((CellInfoGsm) info).getCellSignalStrength();
                    dbm = gsm.getDbm();
                } else if (info instanceof CellInfoCdma) {
                    final CellSignalStrengthCdma cdma = ((CellInfoCdma) info).getCellSignalStrength();
                    dbm = cdma.getDbm();
                } else if (info instanceof CellInfoWcdma) {
                    final CellSignalStrengthWcdma wcdma = ((CellInfoWcdma) info).getCellSignalStrength();
                    dbm = wcdma.getDbm();
                } else if (info instanceof CellInfoLte) {
                    final CellSignalStrengthLte lte = ((CellInfoLte) info).getCellSignalStrength();
                    dbm = lte.getDbm();
                }
            }
        }
        return dbm;
    }


    /**
     * Fixed indices into the resource array: Audio 0, SD 1, HD 2, SHD 3, 720P 4, 1080P 5, with any
     * other value falling back to HD's entry; the array needs at least six entries.
     */
    public static String getDefinitionInString(Context context,VideoDefinition videoDefinition){
        String[] definitionString = context.getResources().getStringArray(R.array.bjy_player_definition);
        switch (videoDefinition){
            case HD:
                return definitionString[2];
            case SHD:
                return definitionString[3];
            case _720P:
                return definitionString[4];
            case _1080P:
                return definitionString[5];
            case SD:
                return definitionString[1];
            case Audio:
                return definitionString[0];
            default:
                return definitionString[2];
        }
    }
}
