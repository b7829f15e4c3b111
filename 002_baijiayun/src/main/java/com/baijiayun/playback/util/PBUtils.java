/*
 * Static helpers that keep no state of their own: building a user-agent style string from device
 * and package info, hashing a string to MD5 hex, mapping a Throwable to an LPError, checking
 * whether a Context's Activity is gone, extracting a gzip-compressed tar archive into a directory
 * with a containment check on each entry, and closing a Closeable while swallowing errors. The
 * methods are independent, and none calls another.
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
     * Joins fields in the order
     * brand|model-android-release|packageName:…|packageVersion:…|VideoPlayerCore:<fixed tag>.
     * Values are appended as they are with no escaping, so a '|' inside a model name can't be told
     * apart from a separator.
     */
    public static String getUAString(Context context) {
        StringBuilder sb = new StringBuilder();
        try {
            sb.append(android.os.Build.BRAND).append("|").append(android.os.Build.MODEL);
            sb.append("-android-").append(android.os.Build.VERSION.RELEASE);
            sb.append("|packageName:");
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            sb.append(pkgInfo.packageName);
            sb.append("|packageVersion:").append(pkgInfo.versionName);
            sb.append("|VideoPlayerCore:").append("4.8.0-codec");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * string 转md5
     */
    public static String md5Hex(String string) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // The UTF-8 charset and the MD5 algorithm must exist on every Java platform, so the
            // catch is not expected to fire. The 16-byte digest becomes a 32-character lowercase
            // hex string.
            return ByteString.of(md5.digest(string.getBytes("UTF-8"))).hex();
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        }
    }
    public static LPError convertException(Throwable throwable) {
        // Only HttpException keeps its own code and message; every other Throwable goes through
        // LPError.getNewError.
        if (throwable instanceof HttpException) {
            HttpException exception = (HttpException) throwable;
            return new LPError(exception.getCode(), exception.getMessage());
        }
        return LPError.getNewError(throwable);
    }

    /**
     * Returns true for null, and for an Activity only when it reports isDestroyed on API 17 or
     * later. Any non-Activity Context, and any Activity below API 17, counts as not destroyed.
     */
    public static boolean isContextDestroyed(Context context) {
        if (context == null) return true;
        boolean contextIsActivity = context instanceof Activity;
        boolean activityIsOver17 = android.os.Build.VERSION.SDK_INT >= 17;
        if (contextIsActivity) {
            return activityIsOver17 && ((Activity) context).isDestroyed();
        } else {
            return false;
        }
    }

    /**
     * Stricter than isContextDestroyed: a finishing Activity is invalid as well. Below API 17 only
     * isFinishing is checked, because isDestroyed was added in API 17. Null is invalid, and any
     * non-Activity Context is valid.
     */
    public static boolean isValidContextForGlide(final Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            return android.os.Build.VERSION.SDK_INT >= 17
                    ? !activity.isDestroyed() && !activity.isFinishing()
                    : !activity.isFinishing();
        }
        return true;
    }

    /**
     * 解压tar.gz
     */
    public static List<String> unTar(File tarFile, String outputDir) throws IOException {
        TarArchiveEntry entry;
        TarArchiveInputStream tarInputStream = new TarArchiveInputStream(new GzipCompressorInputStream(new FileInputStream(tarFile)));
        // Collects the raw entry names as stored in the archive, in archive order, not the
        // resolved output paths.
        List<String> outputFiles = new ArrayList<>();
        try {
            // Canonical paths resolve '..' segments and symlinks. Take an entry named '../x': it
            // joins to outputDir/../x, which resolves to the parent of outputDir, so it fails both
            // checks below. The IOException then stops the whole extraction, and entries written
            // before it stay on disk.
            String canonicalOutputDir = new File(outputDir).getCanonicalPath();
            entry = tarInputStream.getNextTarEntry();
            while (null != entry) {
                String outputFileName = outputDir + File.separator + entry.getName();
                File outputFile = new File(outputFileName);
                // 拒绝解压到目标目录之外的条目
                String canonicalOutputPath = outputFile.getCanonicalPath();
                // Appending File.separator before startsWith stops a sibling such as '/data/out2'
                // from passing as inside '/data/out'. An entry that resolves exactly to the target
                // directory is also accepted.
                if (!canonicalOutputPath.equals(canonicalOutputDir)
                        && !canonicalOutputPath.startsWith(canonicalOutputDir + File.separator)) {
                    throw new IOException("entry is outside of the target dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    // isDirectory is checked first because mkdirs returns false when the directory
                    // already exists, which would otherwise raise an error for an existing
                    // directory.
                    if (!outputFile.isDirectory() && !outputFile.mkdirs()) {
                        throw new IOException("failed to create directory " + outputFile);
                    }
                    outputFiles.add(entry.getName());
                } else {
                    // Parent directories are created on demand, because a file entry may come
                    // before its directory entry, or the archive may have no directory entry for
                    // it at all.
                    File fileDir = outputFile.getParentFile();
                    if (!fileDir.isDirectory() && !fileDir.mkdirs()) {
                        throw new IOException("failed to create directory " + fileDir);
                    }
                    FileOutputStream outputFileStream = new FileOutputStream(outputFile);
                    // IOUtils.copy reads only the current entry's bytes, because the
                    // TarArchiveInputStream reports end-of-stream at each entry boundary.
                    IOUtils.copy(tarInputStream, outputFileStream);
                    outputFileStream.close();
                    outputFiles.add(entry.getName());
                }
                entry = tarInputStream.getNextTarEntry();
            }
        } finally {
            // Closing the tar stream also closes the gzip and file streams it wraps. This happens
            // both on normal return and when an IOException is thrown.
            tarInputStream.close();
        }
        return outputFiles;
    }

    /**
     * Null is ignored, and any Exception from close is printed rather than rethrown.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
