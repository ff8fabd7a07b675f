/*
 * File-system helpers that ensure parent folders exist, delete files and create empty files. Most
 * report results as booleans or a CreateFolderResult instead of throwing; deleteFileOrThrow is the
 * exception. Deletion and creation are confirmed by checking exists() afterwards rather than by
 * trusting return values.
 */
package com.jalvibex.library.util;

import com.jalvibex.library.serverapi.data.event.Scope;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class FileUtils {
    private static final String sLogTag = FileUtils.class.getSimpleName();

    public static CreateFolderResult createFoldersForFile(File file, boolean ifIntsteadOfFolderExistsDelete) {
        return createFolders(file.getParent(), ifIntsteadOfFolderExistsDelete);
    }

    /**
     * A non-directory already at the path yields FileExists, unless the flag allows deleting it
     * first. A failed mkdirs yields CouldNotCreate.
     */
    public static CreateFolderResult createFolders(String folderPath, boolean ifIntsteadOfFolderExistsDelete) {
        File folder = new File(folderPath);
        if (folder.exists() && folder.isDirectory()) {
            return CreateFolderResult.Success;
        } else {
            File same = folder;
            if (ifIntsteadOfFolderExistsDelete && same.exists()) {
                same.delete();
            }

            if (same.exists()) {
                return CreateFolderResult.FileExists;
            } else {
                // Success is judged by existence afterwards, so a folder created at the same
                // moment by another thread still counts.
                folder.mkdirs();

                if (folder.exists()) {
                    return CreateFolderResult.Success;
                } else {
                    return CreateFolderResult.CouldNotCreate;
                }
            }
        }
    }

    public static boolean deleteFile(String filename) {
        File file;

        file = new File(filename);
        return deleteFile(file);
    }

    /**
     * A missing file counts as deleted, so this returns false only when the file is still there
     * after delete().
     */
    public static boolean deleteFile(File file) {
        if (file.exists()) {
            file.delete();

            if (file.exists()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Prepares a path for a new file. It creates the parent folders, removes a file sitting where
     * a folder should be, and deletes any existing file at the path. Either failure becomes an
     * IOException naming the path.
     */
    public static void deleteFileOrThrow(String path) throws IOException {
        CreateFolderResult createFolderResult = createFoldersForFile(new File(path), true);
        if (createFolderResult != CreateFolderResult.Success) {
            throw new IOException("Couldn't create folder for file [" + path + "]");
        }

        if (!deleteFile(path)) {
            throw new IOException("Couldn't delete file [" + path + "]");
        }
    }

    public static boolean createNewFileSilently(File file, boolean createFoldersIfNeeded) {
        // An existing file is removed first so the call ends with a new empty file; if that
        // removal fails, nothing else is tried.
        if (file.exists()) {
            if (!deleteFile(file.getPath())) {
                return false;
            }
        }

        try {
            if (createFoldersIfNeeded && createFoldersForFile(file, true) != CreateFolderResult.Success) {
                return false;
            }

            file.createNewFile();
        } catch (IOException e) {
            LogWrapper.logException(sLogTag, "createNewFile failed for path [" + file.getPath() +"]", e, Scope.Generation);
            return false;
        }

        // True only if the file exists afterwards; the return value of createNewFile is not used.
        return file.exists();
    }

    /**
     * Accepts null and drops any IOException from close().
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {

            }
        }
    }

    private FileUtils() {

    }

    public enum CreateFolderResult {
        Success,
        FileExists,
        CouldNotCreate
    }
}
