/*
 * Writes a set of files into a new zip archive, each as one entry named after the file's base name
 * and optionally placed under a folder inside the archive. Callers describe each input with a Path
 * pair. zip streams the files one after another through a shared buffer into a ZipOutputStream,
 * closing each input and finally the archive in finally blocks.
 */
package com.jalvibex.library.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FilenameUtils;

public class ZipHelper {

    private final static int BUFFER_SIZE = 8192;

    private ZipHelper() {}

    /**
     * Pairs a file on disk with an optional folder inside the archive; a null or empty
     * PathInArchive puts the entry at the archive root.
     */
    public static class Path {

        public final String InputPath;

        public final String PathInArchive;

        public Path(String inputPath) {
            InputPath = inputPath;
            PathInArchive = null;
        }

        public Path(String inputPath, String pathInArchive) {
            InputPath = inputPath;
            PathInArchive = pathInArchive;
        }

        @Override
        public String toString() {
            return "Path{" +
                    "InputPath='" + InputPath + '\'' +
                    ", PathInArchive='" + PathInArchive + '\'' +
                    '}';
        }
    }

    /**
     * The output file is created or truncated before any entry is written. Inputs with a null or
     * empty InputPath are skipped. A missing input file makes FileInputStream throw and aborts the
     * whole call, and the partial archive is still closed. Two inputs that resolve to the same
     * entry name make putNextEntry throw a ZipException.
     */
    public static void zip(Path[] inputFilePaths, String outputFilePath) throws IOException {

        byte[] data = new byte[BUFFER_SIZE];
        final FileOutputStream dest = new FileOutputStream(outputFilePath);
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new BufferedOutputStream(dest));

            for (int i = 0; i < inputFilePaths.length; i++) {

                if (StringUtils.isNullOrEmpty(inputFilePaths[i].InputPath)) {
                    continue;
                }

                final FileInputStream fi = new FileInputStream(inputFilePaths[i].InputPath);
                BufferedInputStream origin = null;
                try {
                    origin = new BufferedInputStream(fi, BUFFER_SIZE);

                    final ZipEntry entry = new ZipEntry(getZipEntryPath(inputFilePaths[i]));
                    // putNextEntry closes any entry still open, so each file's bytes go only to
                    // its own entry.
                    out.putNextEntry(entry);

                    int count;
                    while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
                        out.write(data, 0, count);
                    }
                }
                finally {
                    if (origin != null) {
                        origin.close();
                    }
                }
            }
        } finally {
            if (out != null) {
                // Closing the ZipOutputStream finishes the archive and also closes the buffered
                // and file streams beneath it.
                out.close();
            }
        }
    }

    /**
     * For example, InputPath /data/logs/app.log with PathInArchive logs gives logs/app.log where /
     * is the separator; without PathInArchive the name is just app.log.
     */
    private static String getZipEntryPath(Path path) {
        String entryName = FilenameUtils.getName(path.InputPath);
        if (!StringUtils.isNullOrEmpty(path.PathInArchive)) {
            entryName = FilenameUtils.concat(path.PathInArchive, entryName);
        }
        return entryName;
    }
}
