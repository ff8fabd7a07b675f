/*
 * Holds the file state shared by every event store: the open output stream, the current events
 * file path, a pending file-close future, a copied flag and an optional upper timestamp bound.
 * Subclasses supply reading, writing and path switching. submitWriteEventsTask queues
 * writeEventsToFiles on the storage worker. waitForCloseFileFuture lets readers block until a
 * queued close has finished.
 */
package com.jalvibex.library.events.manager;

import com.jalvibex.library.JalvibexEnvironment;
import com.jalvibex.library.serverapi.data.event.Event;
import com.jalvibex.library.util.LogWrapper;
import com.jalvibex.library.util.ObjectUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.Future;

abstract class BaseEventsStore {

    protected final Object mEventsSyncObject = new Object();
    protected OutputStream mOutputStream;
    protected volatile String mEventsFilePath;
    private volatile String mLastFilePath;
    protected volatile Future mCloseFileFuture;
    protected volatile boolean mAreEventsCopied = true;
    protected volatile Long mMaxTimestamp;
    /**
     * A 4-byte scratch buffer whose mark the constructor places at position 0; the cast to Buffer
     * calls Buffer.mark rather than a ByteBuffer override that older runtimes lack.
     */
    protected final ByteBuffer mWorkerThreadBuffer = ByteBuffer.allocate(4);

    protected BaseEventsStore() {
        ((Buffer) mWorkerThreadBuffer).mark();
    }

    protected abstract void writeEventsToFiles(String filePath);

    public abstract void writeEventsToFile(List<String> files, long minTimestamp, String outputFilePath) throws IOException;

    public abstract String getEventsJson(List<String> filePaths, long minTimestamp) throws IOException;

    public abstract void setEventsFilePath(String filePath, long timestamp, boolean generationFragmentFile);

    public void setMaxTimestamp(long maxTimestamp) {
        mMaxTimestamp = maxTimestamp;
    }

    protected boolean isActual(Event event) {
        // A null bound accepts everything, and the bound itself is inclusive: with a maximum of
        // 1000, an event at 1000 is kept and one at 1001 is rejected.
        return mMaxTimestamp == null || event.timestamp <= mMaxTimestamp;
    }

    public abstract void closeEventsFile();

    protected void closeFileInternal() {
        // Close errors are swallowed, and the stream is nulled even when close fails, so a
        // repeated call does nothing.
        if (mOutputStream != null) {
            try {
                mOutputStream.close();
            } catch (IOException e) {
            }
            mOutputStream = null;
        }
    }

    protected void waitForCloseFileFuture(String logTag) {
        // The volatile field is read once so the null check and get() act on the same future; any
        // failure, including interruption, is logged and not rethrown.
        Future closeFileFuture = mCloseFileFuture;
        if (closeFileFuture != null) {
            try {
                closeFileFuture.get();
            } catch (Exception e) {
                LogWrapper.logException(logTag, "mCloseFileFuture failed", e);
            }
        }
    }

    protected void submitWriteEventsTask() {
        // A write is queued only when the last copy was consumed or the path moved since the
        // previous submit; the path is captured so the task writes to the file that was current at
        // submit time.
        if (mAreEventsCopied || !ObjectUtils.equals(mEventsFilePath, mLastFilePath)) {
            mLastFilePath = mEventsFilePath;
            final String filePath = mEventsFilePath;
            JalvibexEnvironment.getInstance().getStorageWorker().submit(new Runnable() {
                @Override
                public void run() {
                    writeEventsToFiles(filePath);
                }
            });
            mAreEventsCopied = false;
        }
    }
}
