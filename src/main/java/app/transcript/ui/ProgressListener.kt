/*
 * Callback that receives playback progress as a Long from its caller.
 */
package app.transcript.ui

interface ProgressListener
{
    fun onProgressChanged(progress: Long)
}
