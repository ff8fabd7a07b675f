/*
 * Reads a WebVTT stream for one video and syncs its cues into the subtitle table. parse first
 * loads the video's stored rows into currentSubtitles. It then reads cues as fixed three-line
 * groups of timing line, text and blank line, builds each one with createSubtitle and saves it
 * through insert, which also drops that id from the loaded list. Once reading ends normally, every
 * row still listed is deleted, so stored rows with no matching cue in the new stream are removed.
 */
package app.transcript

import android.util.Log
import app.logging.Logger
import app.video.subtitles.VideoSubtitleTable
import com.branera.core.model.video.VideoSubtitle
import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

class WebVttParser(private val subtitleDao: VideoSubtitleTable,
                   private val logger: Logger) : TranscriptParser
{
    // Holds rows stored for the video before this parse; entries leave as cues replace them, and
    // the rest are deleted at the end. It is cleared at the start of each parse.
    private val currentSubtitles: MutableList<VideoSubtitle> = mutableListOf()

    companion object
    {
        // Every cue is taken to span exactly three lines, so lineIndex % 3 gives the role of each
        // line.
        private const val LINES_PER_ENTITY = 3

        private const val TIMESTAMP_LINE = 0
        private const val SUBTITLE_LINE = 1
        private const val EMPTY_LINE = 2
    }

    override fun parse(videoID: String?, stream: InputStream?)
    {
        // A blank id or a null stream returns before the table is touched.
        if (videoID.isNullOrBlank() || stream == null) return

        // Stored rows are loaded before reading. Cleanup below is skipped if reading throws, so
        // those rows are then kept.
        loadSubtitles(videoID)
        try
        {
            val reader = BufferedReader(InputStreamReader(stream))
            var readLine = reader.readLine()
            // If the first line lacks this marker, no cue is inserted, but the removal after the
            // try still runs and deletes every loaded row.
            if (readLine.contains("WEBVTT"))
            {
                // Drops the line after the header and reads the first cue line, so lineIndex 0 is
                // the first timing line.
                reader.readLine()
                readLine = reader.readLine()
                var lineIndex = 0
                var currentSubtitle = VideoSubtitle()
                while (readLine != null)
                {
                    when (lineIndex % LINES_PER_ENTITY)
                    {
                        TIMESTAMP_LINE ->
                        {
                            currentSubtitle = createSubtitle(videoID, lineIndex, readLine)
                        }

                        SUBTITLE_LINE ->
                        {
                            currentSubtitle.text = readLine
                        }

                        EMPTY_LINE ->
                        {
                            // A cue is stored when its trailing blank line is read, or when the
                            // file ends right after its text line (below).
                            insert(currentSubtitle)
                        }
                    }

                    readLine = reader.readLine()
                    lineIndex++
                }
                if (lineIndex % LINES_PER_ENTITY == EMPTY_LINE) insert(currentSubtitle)
            }
        }
        catch (exception: Throwable)
        {
            // Any Throwable ends parsing here, and cleanup is skipped.
            logger.logError("TranscriptHandler", exception, Log.getStackTraceString(exception))
            return
        }
        finally
        {
            // Errors from closing are swallowed so they cannot replace the parse outcome.
            runCatching { stream.close() }
        }

        removeCurrentSubtitles()
    }

    private fun insert(currentSubtitle: VideoSubtitle)
    {
        if (shouldInsert(currentSubtitle))
        {
            // The saved cue's stored row is kept; only rows no saved cue updates get deleted.
            currentSubtitles.removeAll { it.id == currentSubtitle.id }
            subtitleDao.insertOrUpdate(currentSubtitle)
        }
    }

    private fun createSubtitle(videoID: String, lineIndex: Int, timeStamp: String) : VideoSubtitle
    {
        // The id and order come from the timing line's position: for video "v" the second cue
        // starts at lineIndex 3, giving id "v.3" and order 1, so parsing the same file again
        // updates the same rows.
        val videoSubtitle = VideoSubtitle("$videoID.$lineIndex", timeStamp, 0.0, 0.0, "", videoID, lineIndex/LINES_PER_ENTITY)
        val transcriptTimestamp = TranscriptParser.TranscriptTimestamp()
        transcriptTimestamp.parse(timeStamp)

        videoSubtitle.timestampStart = transcriptTimestamp.timestampStart
        videoSubtitle.timestampEnd = transcriptTimestamp.timestampEnd

        return videoSubtitle
    }

    private fun shouldInsert(subtitle: VideoSubtitle) : Boolean
    {
        // A cue whose times both failed to parse sits at 0.0 to 0.0 and is skipped, as is any cue
        // that ends at or before its start.
        return subtitle.timestampStart != subtitle.timestampEnd
            && subtitle.timestampEnd > subtitle.timestampStart
    }

    private fun removeCurrentSubtitles()
    {
        for (index in currentSubtitles.indices)
        {
            val subtitle = currentSubtitles.getOrNull(index) ?: continue
            subtitleDao.delete(subtitle)
        }
    }

    private fun loadSubtitles(videoID: String)
    {
        currentSubtitles.clear()
        currentSubtitles.addAll(subtitleDao.getSubtitles(videoID))
    }
}
