/*
 * Static helpers for playback: a device and app user-agent string, MD5 hex digests, mapping a
 * Throwable to LPError, checks on whether a Context is still usable, and extraction of a .tar.gz
 * archive into a folder. None of them holds state. unTar uses closeQuietly to close its archive
 * stream whether extraction finishes or throws.
 */
package com.baijiayun.playback.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.baijiayun.livebase.context.LPError;
import com.baijiayun.network.HttpException;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.compress.utils.IOUtils;

public class PBUtils {

    /**
     * Builds
     * BRAND|MODEL-android-RELEASE|packageName:NAME|packageVersion:VERSION|VideoPlayerCore:4.32.1.
     * The Build fields are appended before the package lookup, so if the lookup throws
     * NameNotFoundException the string comes back cut off after "|packageName:" instead of
     * failing.
     */
    public static String getUAString(Context context) {
        StringBuilder userAgent = new StringBuilder();
        try {
            userAgent.append(android.os.Build.BRAND);
            userAgent.append("|");
            userAgent.append(android.os.Build.MODEL);
            userAgent.append("-android-");
            userAgent.append(android.os.Build.VERSION.RELEASE);
            userAgent.append("|packageName:");
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            userAgent.append(pInfo.packageName);
            userAgent.append("|packageVersion:");
            userAgent.append(pInfo.versionName);
            userAgent.append("|VideoPlayerCore:");
            userAgent.append("4.32.1");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return userAgent.toString();
    }

    /**
     * Returns the MD5 of the UTF-8 bytes of s as 32 lowercase hex characters through okio's
     * ByteString. Every Java platform must support both UTF-8 and MD5, so their checked exceptions
     * are rethrown as AssertionError rather than declared. A null s throws NullPointerException.
     */
    public static String md5Hex(String s) {
        try {
            byte[] bytes = s.getBytes("UTF-8");
            return ByteString.of(MessageDigest.getInstance("MD5").digest(bytes)).hex();
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * An HttpException keeps its own code and message in the LPError; any other Throwable is
     * handed to LPError.getNewError.
     */
    public static LPError convertException(Throwable throwable) {
        if (throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;
            return new LPError(httpException.getCode(), httpException.getMessage());
        }
        return LPError.getNewError(throwable);
    }

    /**
     * 检查context是否明确被销毁
     *
     * @return true表示context明确被销毁
     */
    public static boolean isContextDestroyed(Context context) {
        // A null context counts as destroyed, and a non-Activity context is never reported
        // destroyed. Activity.isDestroyed exists only from API 17, so on older devices an Activity
        // is always reported alive.
        if (context == null) {
            return true;
        }
        if (context instanceof Activity) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) context).isDestroyed();
        } else {
            return false;
        }
    }

    /**
     * context 有效性检查
     *
     * @param context 待检查的context
     * @return true表示context有效，反之无效
     */
    public static boolean isValidContextForGlide(final Context context) {
        // Unlike isContextDestroyed, null counts as invalid here. An Activity that is finishing
        // but not yet destroyed is also rejected. Below API 17 only isFinishing can be checked.
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                return !activity.isDestroyed() && !activity.isFinishing();
            } else {
                return !activity.isFinishing();
            }
        }
        return true;
    }

    /**
     * @param tarFile   需要解压的文件
     * @param outputDir 解压输出文件夹
     * @return 解压出的条目名列表
     * @throws IOException 读写失败或无法创建目录时
     */
    public static List<String> unTar(File tarFile, String outputDir) throws IOException {
        File outputFile = null;
        // The canonical output folder is the fixed prefix that every entry path is compared
        // against.
        String canonicalOutputDir = new File(outputDir).getCanonicalPath();
        TarArchiveInputStream fin =
                new TarArchiveInputStream(new GzipCompressorInputStream(new FileInputStream(tarFile)));
        try {
            TarArchiveEntry tarEntry = fin.getNextTarEntry();
            ArrayList<String> fileList = new ArrayList<>();
            while (tarEntry != null) {
                outputFile = new File(outputDir + File.separator + tarEntry.getName());
                // 拒绝解压到输出目录之外的条目
                String canonicalPath = outputFile.getCanonicalPath();
                // An entry passes only if it resolves canonically to outputDir itself or to a path
                // below it. A name such as "../x" fails, and the IOException ends extraction,
                // leaving any files already written on disk.
                if (!canonicalPath.equals(canonicalOutputDir)
                        && !canonicalPath.startsWith(canonicalOutputDir + File.separator)) {
                    throw new IOException("illegal entry path " + tarEntry.getName());
                }
                // An existing folder is accepted. Folder and file entries are both recorded by
                // their archive name, in archive order.
                if (tarEntry.isDirectory()) {
                    // 是文件夹
                    if (!outputFile.isDirectory() && !outputFile.mkdirs()) {
                        throw new IOException("failed to create directory " + outputFile);
                    }
                    fileList.add(tarEntry.getName());
                } else {
                    // 是文件
                    File parentFile = outputFile.getParentFile();
                    // Parent folders are created on demand because a file entry may come before
                    // its folder entry, or have none.
                    if (!parentFile.isDirectory() && !parentFile.mkdirs()) {
                        throw new IOException("failed to create directory " + parentFile);
                    }
                    FileOutputStream out = new FileOutputStream(outputFile);
                    // The copy stops at the end of the current entry because the tar stream
                    // reports end of data at each entry boundary. A file already at the path is
                    // overwritten.
                    IOUtils.copy(fin, out);
                    out.close();
                    fileList.add(tarEntry.getName());
                }
                tarEntry = fin.getNextTarEntry();
            }
            return fileList;
        } finally {
            closeQuietly(fin);
        }
    }

    /**
     * Null is ignored, and a failing close is printed, not thrown, so a finally block never
     * replaces an exception already being thrown.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
