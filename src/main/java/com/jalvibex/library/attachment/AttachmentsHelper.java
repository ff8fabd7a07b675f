/*
 * Writes up to three caller-supplied attachments as files under a root folder and returns each one
 * written with its path for a zip archive. For each attachment it picks a unique file name, then
 * takes the first usable source in order: byte array, string, then an existing file path, each
 * limited to 1 MiB. A static set of names already chosen is cleared at the start of each
 * getAttachmentFilePaths call and consulted by the naming helpers, so names stay unique within one
 * call.
 */
package com.jalvibex.library.attachment;

import com.jalvibex.library.serverapi.data.event.Scope;
import com.jalvibex.library.util.LogWrapper;
import com.jalvibex.library.util.StringUtils;
import com.jalvibex.library.util.ZipHelper;

import java.io.File;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class AttachmentsHelper {

    /**
     * Attachments beyond the first three in the list are ignored. The size cap is 1048576 bytes (1
     * MiB).
     */
    private static final int MAX_ATTACHMENT_COUNT = 3;
    private static final long MAX_ATTACHMENT_SIZE = 1048576;
    static final int MAX_FILE_NAME_LENGTH = 127;

    private static final String sLogTag = AttachmentsHelper.class.getSimpleName();
    /**
     * Shared static state: it records names handed out during the current getAttachmentFilePaths
     * call, and getAttachmentDefaultName and getUniqueFileName read it to avoid clashes.
     */
    private static final HashSet<String> mResultFileNames = new HashSet<>();


    public static ArrayList<AttachmentInfo> getAttachmentFilePaths(ArrayList<CustomAttachment> attachments, String rootFolder, String pathInArchive) {
        mResultFileNames.clear();
        ArrayList<AttachmentInfo> resultList = new ArrayList<>();
        // With five attachments, only indexes 0 to 2 are processed, and the last two are never
        // named or written.
        int attachmentCount = Math.min(attachments.size(), MAX_ATTACHMENT_COUNT);
        for (int i = 0; i < attachmentCount; i++) {
            CustomAttachment attachment = attachments.get(i);
            String defaultAttachmentName = getAttachmentDefaultName(i);
            try {
                File resultFile = getResultFile(attachment, rootFolder, defaultAttachmentName);
                attachment.setFileName(resultFile.getName());
                // The name is reserved before any data is written, so it stays taken even if this
                // attachment turns out too large or writing fails.
                mResultFileNames.add(resultFile.getName());
                boolean addToResultList = false;
                // An oversized or null byte array does not end the attempt; control falls through
                // to the string, then to the file path.
                if (attachment.getDataBytes() != null && attachment.getDataBytes().length <= MAX_ATTACHMENT_SIZE) {
                    FileUtils.writeByteArrayToFile(resultFile, attachment.getDataBytes(), false);
                    addToResultList = true;
                } else if (attachment.getDataString() != null && attachment.getDataString().length() <= MAX_ATTACHMENT_SIZE) {
                    FileUtils.writeStringToFile(resultFile, attachment.getDataString(), Charset.defaultCharset(), false);
                    addToResultList = true;
                } else if (attachment.getDataFilePath() != null) {
                    File attachmentFile = new File(attachment.getDataFilePath());
                    // File.length() is 0 for a missing file, so a nonexistent path passes this
                    // check and copyFile then throws, which the catch below handles.
                    if (!attachmentFile.isDirectory() && attachmentFile.length() <= MAX_ATTACHMENT_SIZE) {
                        FileUtils.copyFile(attachmentFile, resultFile);
                        addToResultList = true;
                    }
                }
                // Only attachments actually written get an entry. The returned list can be shorter
                // than the input and is empty for an empty input list.
                if (addToResultList) {
                    ZipHelper.Path resultPath = new ZipHelper.Path(resultFile.getPath(), pathInArchive);
                    resultList.add(new AttachmentInfo(attachment, resultPath));
                }
            } catch (Exception e) {
                LogWrapper.logException(sLogTag, "getAttachmentFilePaths() method failed for attachment with path: " +
                        attachment.getFileName(defaultAttachmentName), e, Scope.Generation);
            }
        }

        return resultList;
    }

    /**
     * Starts at the attachment's index and moves upward until the name is free: if "attachment_1"
     * is taken, index 1 yields "attachment_2".
     */
    private static String getAttachmentDefaultName(int attachmentNumber) {
        String result;
        while (true) {
            result = MessageFormat.format("attachment_{0}", attachmentNumber);
            if (!mResultFileNames.contains(result)) {
                break;
            }
            attachmentNumber++;
        }
        return result;
    }

    /**
     * Returns the name unchanged when unused. Otherwise it appends _0, _1, … to the base name
     * until free, so a taken "log.txt" becomes "log_0.txt", then "log_1.txt", and "data" becomes
     * "data_0".
     */
    private static String getUniqueFileName(String fileName) {
        if (mResultFileNames.contains(fileName)) {
            String baseFileName = FilenameUtils.getBaseName(fileName);
            String extension = FilenameUtils.getExtension(fileName);
            String resultBaseName;
            String resultName;
            int i = 0;
            while (true) {
                resultBaseName = MessageFormat.format("{0}_{1}", baseFileName, i);
                resultName = getFileName(resultBaseName, extension);
                if (!mResultFileNames.contains(resultName))  {
                    break;
                }
                i++;
            }
            fileName = resultName;
        }
        return fileName;
    }

    private static String getFileName(String baseFileName, String extension) {
        // An empty or null extension drops the dot, so ("data", "") gives "data", not "data.".
        return !StringUtils.isNullOrEmpty(extension) ? baseFileName + "." + extension : baseFileName;
    }

    /**
     * Any exception while naming falls back to the default name. FilenameUtils.concat returns null
     * for a name it cannot resolve, and new File(null) then throws, which lands in this fallback.
     * The fallback name is not rechecked against the taken-name set.
     */
    private static File getResultFile(CustomAttachment attachment, String rootFolder, String defaultAttachmentName) {
        File result;
        try {
            String resultFileName = getUniqueFileName(attachment.getFileName(defaultAttachmentName));
            result = new File(FilenameUtils.concat(rootFolder, resultFileName));
        } catch (Exception e) {
            result = new File(FilenameUtils.concat(rootFolder, defaultAttachmentName));
        }
        return result;
    }

    /**
     * Pairs the source attachment, whose file name has been updated to the one actually used, with
     * its local-path and archive-path entry.
     */
    public static class AttachmentInfo {
        public CustomAttachment Attachment;
        public ZipHelper.Path Path;

        public AttachmentInfo(CustomAttachment attachment, ZipHelper.Path path) {
            Attachment = attachment;
            Path = path;
        }
    }

    /**
     * Only static members are used, so instances are blocked.
     */
    private AttachmentsHelper() {
    }
}
