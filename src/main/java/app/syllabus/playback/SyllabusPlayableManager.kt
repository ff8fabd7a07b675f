/*
 * Resolves a syllabus item by id into something the player can play, using either a downloaded
 * copy or a stream. startLoadingPlayable loads the item on the IO scope. If a downloaded saved
 * item exists, its subtitle (when present) and then its video are decrypted in turn, and a stream
 * request is still sent once the video is ready. Without a download, the stream request is sent
 * directly, unless offlineOnly is set. Results reach the view through onEvent. All steps share
 * currentPlayableInternal: it is replaced before decryption starts, decrypt callbacks act only for
 * its id, and each switch deletes the previous item's local files.
 */
package app.syllabus.playback

import android.util.Log
import app.command.video.GetVideoStreamUrlCommand
import app.cache.saveditem.SyllabusItemSavedItemManager
import app.data.notecard.SyllabusItemTable
import app.events.sync.SyncStartedEvent
import app.logging.Logger
import video.playback.PlayerPresenter
import video.playback.PlayerPresenter.PlayerView
import app.storage.scope.CoroutineContextProvider
import app.sync.handler2.BasePresenter
import app.sync.handler2.SyncServiceProvider
import app.ui.decrypt.DecryptListener
import app.ui.decrypt.VideoDecryptor
import video.source.VideoSource
import com.branera.core.model.SavedItem
import com.branera.core.model.keyword.KeyRes
import com.branera.core.model.video.PlayableEntity
import com.branera.branera.R
import com.branera.branera.model.SyllabusItem
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SyllabusPlayableManager(private val assetDecryptor: VideoDecryptor,
															private val savedItemManager: SyllabusItemSavedItemManager,
															private val syllabusItemDao: SyllabusItemTable,
															private val getStreamCommand: GetVideoStreamUrlCommand,
															private val logger: Logger,
															coroutineContextProvider: CoroutineContextProvider,
															serviceProvider: SyncServiceProvider)
	: BasePresenter<PlayerView>(serviceProvider, null, coroutineContextProvider), PlayerPresenter {

	/**
	 * Holds the running decryption; starting a subtitle or video decryption cancels the previous
	 * one, so only one runs at a time.
	 */
	private var decryptorJob: Job? = null

	private var loadingJob: Job? = null

	/**
	 * Written on the IO thread by loadPlayableItem and read by event and decrypt callbacks; it is
	 * the item every isCurrent check compares against.
	 */
	private var currentPlayableInternal: SyllabusItem? = null

	override val currentPlayable: PlayableEntity?
		get() = currentPlayableInternal

	override fun loadPlayable(playable: PlayableEntity?, view: PlayerView?) {
		if (playable != null) {
			removeLocalFiles(currentPlayable)
			currentPlayableInternal = SyllabusItem(id = playable.id,
					remoteUrl = playable.remoteUrl,
					localUrl = playable.localUrl,
					videoProgress = playable.videoProgress,
					duration = playable.duration,
					completed = playable.completed)
			view?.onPlayableLoaded(playable)
		} else {
			view?.showError(R.string.video_problem_loading)
		}
	}

	override fun startLoadingPlayable(id: String, offlineOnly: Boolean, view: PlayerView?, forcePlayFromBeginning: Boolean) {
		// Asking again for the item already loaded returns at once, without reloading or notifying
		// the view.
		if (currentPlayable != null) {
			if (id == currentPlayable?.id) {
				return
			}
		}

		this.view = view
		// A newer request cancels the pending load so a stale lookup cannot overwrite the current
		// item.
		loadingJob?.cancel()
		loadingJob = coroutineContextProvider.ioScope().async {
			loadPlayableItem(id, offlineOnly, forcePlayFromBeginning)
		}
	}

	/**
	 * Blank or null ids and ids missing from the table are ignored; the Long progress is narrowed
	 * with toInt before it is stored.
	 */
	override fun saveVideoProgress(id: String?, progress: Long) {
		if (!id.isNullOrBlank()) {
			syllabusItemDao.findById(id)?.let {
				it.videoProgress = progress.toInt()
				syllabusItemDao.insertOrUpdate(it)
			}
		}
	}

	/**
	 * Deletes the files at localUrl and localSubtitleUrl when they are non-blank and exist; after
	 * decryption these are the decrypted copies.
	 */
	private fun removeLocalFiles(localFiles: PlayableEntity?) {
		localFiles?.localUrl?.let {
			if (it.isBlank()) {
				null
			} else {
				File(it)
			}
		}?.run {
			if (exists()) {
				delete()
			}
		}

		localFiles?.localSubtitleUrl?.let {
			if (it.isBlank()) {
				null
			} else {
				File(it)
			}
		}?.run {
			if (exists()) {
				delete()
			}
		}
	}

	/**
	 * Requests a stream URL for the given item; the result arrives in [onEvent].
	 */
	private fun streamItem(syllabusItem: SyllabusItem, saveTranscript: Boolean) {
		val savedEvent = SyncStartedEvent()
		getStreamCommand.apply {
			this.entity = syllabusItem
			setSaveTranscripts(saveTranscript)
		}
		executeSyncCommands(savedEvent, listOf(getStreamCommand))
	}

	/**
	 * Handles the result of every streamItem request on the main thread.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
	fun onEvent(event: SyncStartedEvent) {
		if (event.isSuccessful) {
			(event.syncResult?.syncEntityResult as? VideoSource)?.let {
				// A successful event whose result is not a VideoSource changes nothing and does
				// not notify the view.
				currentPlayable?.remoteUrl = it.videoUrl
				currentPlayable?.remoteSubtitleUrl = it.subtitleUrl

				view?.onPlayableLoaded(currentPlayable)
			}
		} else {
			// use local url if there is no remote one
			if (currentPlayable?.localUrl?.isBlank() != false) {
				// A null localUrl makes the comparison null != false, which is true, so the error
				// is shown just as for a blank path.
				view?.showError(R.string.video_problem_loading)
			} else {

				view?.onPlayableLoaded(currentPlayable)
			}
		}
	}


	private fun loadPlayableItem(id: String, offlineOnly: Boolean, forcePlayFromBeginning : Boolean) {
		removeLocalFiles(currentPlayable)
		// An unknown id leaves currentPlayableInternal null, and nothing further happens. The
		// forced progress reset is made only in memory, not persisted here.
		currentPlayableInternal = syllabusItemDao.findById(id)?.apply {
			if(forcePlayFromBeginning){
				videoProgress = 0
			}
		}
		// Set before the decryption starts: its callbacks (on another thread) only act on the current item.
		currentPlayableInternal?.apply {
			val savedItem = savedItemManager.getSavedItem(this)
			// When there is no usable download and offlineOnly is set, neither branch runs and the
			// view gets no callback.
			if (savedItem != null && savedItem.isDownloaded && !savedItem.savedItemPath.isNullOrBlank()) {
				playDownloadedItem(savedItem, offlineOnly)
			} else if (!offlineOnly) {
				streamItem(this, true)
			}
		}
	}

	private fun playDownloadedItem(item: SavedItem, offlineOnly: Boolean) {
		try {
			// extras is treated as the path of an encrypted subtitle file. When that file exists,
			// decryptSubtitle runs first and goes on to the video itself.
			item.extras?.let { extras ->
				if (extras.isNotBlank() && File(extras).exists()) {
					item.decryptSubtitle(offlineOnly, extras)
					return
				}
			}
			item.decryptVideo(offlineOnly)
		} catch (e: Throwable) {
			logger.logError(TAG, e, Log.getStackTraceString(e))
			// fall back to decrypting the video alone
			item.decryptVideo(offlineOnly)
		}
	}

	private fun SavedItem.decryptSubtitle(offlineOnly: Boolean, subtitleUrl: String) {
		// Wraps the subtitle path in a SavedItem with the same id, so the decryptor processes the
		// subtitle file while isCurrent still matches the item.
		val processingItem = SavedItem(savedItemId = savedItemId, savedItemPath = subtitleUrl)
		decryptorJob?.cancel()
		decryptorJob = assetDecryptor.decrypt(processingItem, object : DecryptListener {
			override fun onError(resId: Int) {
				try {
					logger.logWarning(TAG, KeyRes(resId).get())
				} catch (e: Exception) {
					/* do nothing, we will play without a subtitle */
				}
				// A failed subtitle decryption still plays the video, just without subtitles.
				decryptVideo(offlineOnly)
			}

			override fun onProgress(progress: Float) {
				/* do nothing */
			}

			override fun onDecrypted(decryptedPath: String) {
				currentPlayableInternal?.apply {
					if (isCurrent()) {
						this.localSubtitleUrl = decryptedPath
						decryptVideo(offlineOnly)
					}
				}
			}

			override fun isCurrent(): Boolean {
				return currentPlayable?.id.orEmpty().let {
					// Blank ids never match, so callbacks arriving after the current item is
					// cleared are dropped.
					it.isNotBlank() && it == processingItem.savedItemId
				}
			}
		})
	}

	private fun SavedItem.decryptVideo(offlineOnly: Boolean) {
		decryptorJob?.cancel()
		decryptorJob = assetDecryptor.decrypt(this, object : DecryptListener {
			override fun onDecrypted(decryptedPath: String) {
				view?.setProgress(100f)
				currentPlayableInternal?.apply {
					if (isCurrent()) {
						localUrl = decryptedPath
						// Even after local decryption succeeds, remote URLs are requested without
						// transcripts. If that request fails, onEvent falls back to this localUrl.
						streamItem(this, false)
					}
				}
			}

			override fun onProgress(progress: Float) {
				view?.setProgress(progress)
			}

			override fun isCurrent(): Boolean {
				return currentPlayable?.id.orEmpty().let {
					it.isNotBlank() && it == savedItemId
				}
			}

			override fun onError(resId: Int) {
				try {
					logger.logWarning(TAG, KeyRes(resId).get())
				} catch (e: Exception) {
					/* logging failures are ignored */
				}

				// Online, a failed decryption falls back to streaming with transcripts; offline,
				// the decryptor's error string is shown.
				if (offlineOnly.not()) {
					currentPlayableInternal?.let { streamItem(it, true) }
				} else {
					view?.showError(resId)
				}
			}
		})
	}


	/**
	 * The decrypted files of the current item are removed only when the caller asks for it.
	 */
	override fun recycle(deleteFiles: Boolean) {
		if (deleteFiles) {
			removeLocalFiles(currentPlayable)
		}
	}

	companion object {
		const val TAG = "SyllabusItemPlayableManager"
	}
}
