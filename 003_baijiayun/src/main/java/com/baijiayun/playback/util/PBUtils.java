/*
 * Static Android helpers with no shared state. They build a user-agent string from device and
 * package info, compute an MD5 hex digest, convert a Throwable to LPError, and run two Activity
 * lifecycle checks. They also extract a gzip-compressed tar archive into a directory and close
 * streams while swallowing errors.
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
     * Produces
     * BRAND|MODEL-android-RELEASE|packageName:<package>|packageVersion:<versionName>|VideoPlayerCore:<fixed
     * tag>. If the package lookup throws, the stack trace is printed and the partial string ending
     * in |packageName: is returned.
     */
    public static String getUAString(Context context) {
        StringBuilder UA = new StringBuilder();
        try {
            UA.append(Build.BRAND).append("|")
                    .append(Build.MODEL)
                    .append("-")
                    .append("android").append("-")
                    .append(Build.VERSION.RELEASE)
                    .append("|packageName:");
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            UA.append(packageInfo.packageName)
                    .append("|packageVersion:")
                    .append(packageInfo.versionName)
                    .append("|VideoPlayerCore:").append("4.6.0-notbs");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return UA.toString();
    }

    /**
     * Hashes the UTF-8 bytes and returns 32 lowercase hex characters. Java platforms must support
     * both MD5 and UTF-8, so the caught exceptions are treated as impossible and turned into
     * AssertionError; a null input throws NullPointerException.
     */
    public static String md5Hex(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return ByteString.of(digest.digest(input.getBytes("UTF-8"))).hex();
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        }
    }


    /**
     * An HttpException keeps its own code and message; any other throwable is left to
     * LPError.getNewError.
     */
    public static LPError convertException(Throwable throwable) {
        if (throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;
            return new LPError(httpException.getCode(), httpException.getMessage());
        }
        return LPError.getNewError(throwable);
    }

    /**
     * Null counts as destroyed. For an Activity, isDestroyed exists only from API 17, so older
     * devices report false; a non-Activity context also gives false.
     */
    public static boolean isContextDestroyed(Context context) {
        if (context == null)
            return true;
        if (context instanceof Activity) {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) context).isDestroyed();
        }
        return false;
    }

    /**
     * Stricter than isContextDestroyed, because an Activity that is finishing is also rejected;
     * below API 17 only isFinishing can be checked. Null gives false and non-Activity contexts
     * give true.
     */
    public static boolean isValidContextForGlide(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (activity.isDestroyed() || activity.isFinishing()) {
                    return false;
                }
            } else if (activity.isFinishing()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Extracts every entry and returns their archive names in order, directories included.
     * Existing files are overwritten, and files written before a failure stay on disk.
     */
    public static List<String> unTar(final File inputFile, final String outputDir) throws IOException {
        final TarArchiveInputStream tarInputStream = new TarArchiveInputStream(new GzipCompressorInputStream(new FileInputStream(inputFile)));
        TarArchiveEntry entry = null;
        final List<String> untaredFiles = new ArrayList<String>();
        try {
            final String basePath = new File(outputDir + File.separator).getCanonicalPath();
            // The trailing separator stops a sibling from passing the prefix test: with outputDir
            // /data/out, the path /data/outside/f does not start with /data/out/.
            final String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            while ((entry = (TarArchiveEntry) tarInputStream.getNextTarEntry()) != null) {
                final String path = outputDir + File.separator + entry.getName();
                final File outputFile = new File(path);
                final String outputPath = outputFile.getCanonicalPath();
                // Canonical paths resolve .. and symbolic links, so an entry named ../x under
                // /data/out resolves to /data/x and the whole extraction stops with IOException.
                if (!outputPath.equals(basePath) && !outputPath.startsWith(basePrefix)) {
                    throw new IOException("entry is outside of the target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    if (!outputFile.isDirectory()) {
                        if (!outputFile.mkdirs()) {
                            throw new IOException("failed to create directory " + outputFile);
                        }
                    }
                    untaredFiles.add(entry.getName());
                } else {
                    final File parentFile = outputFile.getParentFile();
                    if (!parentFile.isDirectory()) {
                        if (!parentFile.mkdirs()) {
                            throw new IOException("failed to create directory " + parentFile);
                        }
                    }

                    final FileOutputStream outputFileStream = new FileOutputStream(outputFile);
                    // The tar stream reports end of data at the end of the current entry, so copy
                    // writes only this entry's bytes.
                    IOUtils.copy(tarInputStream, outputFileStream);
                    outputFileStream.close();
                    untaredFiles.add(entry.getName());
                }
            }
        } finally {
            closeQuietly(tarInputStream);
        }
        return untaredFiles;
    }

    /**
     * Null is ignored, and any exception from close is printed rather than rethrown, so it cannot
     * replace an exception already propagating from a finally block.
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
