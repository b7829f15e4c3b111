/*
 * Prepares the local signal files for offline playback of one class. The constructor picks an
 * output directory inside dir. loadRoomData then either reuses an archiveId subdirectory already
 * extracted there or untars the signal file into it. It fills a PBRoomData with local File
 * references for the chat, all, command, user and expression logs, plus a name-to-path map of
 * slide images. It then emits that data, or an error, through the emitter. findEntryEndingWith and
 * listChatFiles read the entries list that loadRoomData sets, so they work only after it has run.
 */
package com.baijiayun.videoplayer;

import android.text.TextUtils;

import com.baijiayun.livebase.context.LPError;
import com.baijiayun.livebase.network.alilog.AliYunLogHelper;
import com.baijiayun.livebase.utils.FileUtils;
import com.baijiayun.playback.bean.PBRoomData;
import com.baijiayun.playback.mocklive.PBRoomImpl;
import com.baijiayun.playback.util.PBUtils;

import io.reactivex.ObservableEmitter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class OfflineSignalLoader {
    public long archiveId;
    public PBRoomImpl.OfflineEntry offlineEntry;
    public File signalFile;
    public File outDir;
    public List<String> entries;

    public OfflineSignalLoader(String signalPath, File dir, long classId, long userId, int position, PBRoomImpl.OfflineEntry entry) {
        this.signalFile = new File(signalPath);
        // The directory name is the class id, followed by the user id and position only when each
        // is positive. For example, class 100, user 7 and position 0 give "100_7".
        String dirName = classId + "";
        if (userId > 0) dirName += ("_" + userId);
        if (position > 0) dirName += ("_" + position);
        this.outDir = new File(dir, dirName);
        this.archiveId = classId;
        this.offlineEntry = entry;
        AliYunLogHelper.getInstance().addDebugLog("signalFilePath(待解压信令路径):" + signalPath + ", outDir(待解压目录):" + this.outDir.getAbsolutePath());
    }

    public void loadRoomData(ObservableEmitter<? super PBRoomData> e) {
        // Reuse requires both outDir and outDir/archiveId to exist and to be non-empty.
        boolean isSignalDirExist = outDir.exists() && outDir.listFiles().length > 0 //1、目录是否存在
                && new File(outDir, archiveId + "").exists() && new File(outDir, archiveId + "").listFiles().length > 0;//2、archiveId目录是否存在
        if (isSignalDirExist) {
            //2、文件存在，使用已经解压好的文件
            outDir = new File(outDir, archiveId + "");
            // From here on, outDir is the archiveId subdirectory, and entries are only the names
            // of its direct children.
            entries = new ArrayList<>(Arrays.asList(outDir.list()));
            AliYunLogHelper.getInstance().addDebugLog("isSignalDirExist true。" + " mOutDir.size=" + outDir.list().length);
        } else {
            //3、目录不存在，解压
            try {
                // Otherwise entries are the names unTar returns. On IOException, entries become
                // null, and the failure is reported after the chat files are listed.
                entries = PBUtils.unTar(signalFile, outDir.getAbsolutePath());
            } catch (IOException ioException) {
                AliYunLogHelper.getInstance().addErrorLog("解压报错:" + ioException.getMessage());
                ioException.printStackTrace();
                entries = null;
            }
        }

        // The size is measured even when extraction failed.
        if (offlineEntry != null)
            offlineEntry.signalSize = FileUtils.sizeOfDirectory(outDir);

        PBRoomData pbRoomData = new PBRoomData();
        pbRoomData.signal = new PBRoomData.PBSignal();
        pbRoomData.signal.expression = new PBRoomData.FileUrl();
        pbRoomData.signal.expressionDir = new PBRoomData.FileUrl();

        // This runs before the entries check; listChatFiles returns an empty array when entries is
        // null.
        File[] chatFiles = listChatFiles();
        if (chatFiles.length > 0) {
            pbRoomData.signal.chat = new PBRoomData.FileUrl[chatFiles.length];
            for (int i = 0; i < pbRoomData.signal.chat.length; i++) {
                pbRoomData.signal.chat[i] = new PBRoomData.FileUrl();
                pbRoomData.signal.chat[i].localFile = chatFiles[i];
                pbRoomData.signal.chat[i].name = "chat_" + i + ".json";
            }
        }

        pbRoomData.pptFiles = new HashMap<>();//key是文件名, value是文件路径
        // With no entries, the emitter gets onError and never onNext.
        if (entries == null || entries.size() == 0) {//file likely corrupt
            AliYunLogHelper.getInstance().addErrorLog("数据文件解压失败，请检查文件完整性");
            e.onError(new LPError(1, "数据文件解压失败，请检查文件完整性"));
            return;
        }

        // The first entry with a matching suffix wins. An empty string means none, and that field
        // of the signal then stays unset.
        String allLogName = findEntryEndingWith("all.json");
        if (!TextUtils.isEmpty(allLogName)) {
            pbRoomData.signal.all = new PBRoomData.FileUrl();
            pbRoomData.signal.all.localFile = new File(outDir, allLogName);
        }
        String commandLogName = findEntryEndingWith("command.json");
        if (!TextUtils.isEmpty(commandLogName)) {
            pbRoomData.signal.command = new PBRoomData.FileUrl();
            pbRoomData.signal.command.localFile = new File(outDir, commandLogName);
        }
        String userLogName = findEntryEndingWith("user.json");
        if (!TextUtils.isEmpty(userLogName)) {
            pbRoomData.signal.user = new PBRoomData.FileUrl();
            pbRoomData.signal.user.localFile = new File(outDir, userLogName);
        }

        String expressionLocalLogName = findEntryEndingWith("expression.json");
        if (TextUtils.isEmpty(expressionLocalLogName)) {
            pbRoomData.signal.expression.localFile = null;
        } else {
            pbRoomData.signal.expression.localFile = new File(outDir, expressionLocalLogName);
        }

        // Reused directories list bare names, so a plain "expression" suffix is matched. After
        // untar, the directory entry is expected to end with a separator.
        String expressionDirName = findEntryEndingWith("expression" + (isSignalDirExist ? "" : File.separator));
        if (TextUtils.isEmpty(expressionDirName)) {
            pbRoomData.signal.expressionDir.localFile = null;
        } else {
            pbRoomData.signal.expressionDir.localFile = new File(outDir, expressionDirName);
        }

        //遍历所有jpg和png文件
        for (String entry : entries) {
            // Keeps .png and .jpg entries whose path does not contain "expression". The map key is
            // the bare file name, so of two images with the same name, the later one replaces the
            // earlier.
            if (!entry.endsWith(".png") && !entry.endsWith(".jpg") || entry.contains("expression"))
                continue;
            File tarFile = new File(outDir, entry);
            pbRoomData.pptFiles.put(tarFile.getName(), tarFile.getAbsolutePath());
        }
        e.onNext(pbRoomData);
    }

    /**
     * Returns "" rather than null when nothing matches; entries must not be null.
     */
    public final String findEntryEndingWith(String end) {
        for (String entry : entries) {
            if (entry.endsWith(end)) {
                return entry;
            }
        }
        return "";
    }

    public final File[] listChatFiles() {
        // extraction failed; the caller reports the error
        if (entries == null) return new File[0];
        // Highest chat number seen; -1 means no chat file was found.
        int maxLen = -1;
        String chatEntry = "";
        for (String entry : entries) {
            if (entry.endsWith(".json") == false)
                continue;
            String[] dirs = entry.split(File.separator);
            if (dirs.length > 0) {
                String fileName = dirs[dirs.length - 1];
                if (fileName.startsWith("chat_") == false) continue;
                String slsId = fileName.substring(5);
                // For example, "logs/chat_3.json" gives fileName "chat_3.json", slsId "3.json" and
                // num "3". A non-numeric suffix throws NumberFormatException.
                String num = slsId.split(".json")[0];
                maxLen = Math.max(maxLen, Integer.parseInt(num));
                // The folder of the first chat entry found is used for every chat file.
                if (TextUtils.isEmpty(chatEntry))
                    chatEntry = entry;
            }
        }

        // For example, "logs/chat_3.json" gives the prefix "/logs/". With no chat entry, the
        // prefix is just "/".
        String[] dirs = chatEntry.split(File.separator);
        StringBuilder prefix = new StringBuilder();
        for (int i = 0; i < dirs.length - 1; i++) {
            prefix.append(File.separator).append(dirs[i]);
        }
        prefix.append(File.separator);
        // Files chat_0 through chat_maxLen are built whether or not each one exists; with maxLen
        // -1, the array is empty.
        File[] chatFiles = new File[maxLen + 1];
        for (int i = 0; i < chatFiles.length; i++) {
            chatFiles[i] = new File(outDir, prefix.toString() + "chat_" + i + ".json");
        }
        return chatFiles;
    }
}
