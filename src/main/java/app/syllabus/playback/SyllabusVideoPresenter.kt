/*
 * Supplies the syllabus-specific parts of a generic video player presenter for the content named
 * by contentId. Its playlist contains the content's video items, each given the path of its saved
 * download, and offline mode keeps only items with a local file. The class also resets stored
 * progress when playback starts, marks completion through a shared command, and offers the content
 * as track artwork when it has an image.
 */
package app.syllabus.playback

import app.command.video.MarkVideoAsCompleteCommand
import app.data.manager.SyllabusManager
import app.cache.saveditem.SyllabusItemSavedItemManager
import app.data.notecard.ContentTable
import app.data.notecard.SyllabusItemTable
import app.image.ImageSource
import app.playback.video.VideoPlayerPresenter
import app.playback.video.VideoPlayerPresenter.VideoPlayerView
import app.ratings.Rateable
import app.ratings.dialog.RatingsDialog
import app.playback.settings.AppSettings
import app.storage.scope.CoroutineContextProvider
import app.sync.command.QueueableSyncCommand
import app.sync.handler2.SyncServiceProvider
import com.branera.core.model.video.PlayableEntity
import com.branera.branera.model.Content
import com.branera.branera.model.SyllabusItem
import com.branera.branera.model.SyllabusItemType
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

class SyllabusVideoPresenter(
	serviceProvider: SyncServiceProvider,
	coroutineContextProvider: CoroutineContextProvider,
	view: VideoPlayerView,
	parameterManager: AppSettings,
	ratingsDialogProvider: RatingsDialog,
	ratingsType: Rateable,
	enabled: Boolean,
	contentDao: ContentTable,
	contentId: String,
	private val markVideoAsCompleteCommand: MarkVideoAsCompleteCommand,
	private val savedItemManager: SyllabusItemSavedItemManager,
	private val syllabusManager: SyllabusManager,
	private val syllabusItemDao: SyllabusItemTable
) : VideoPlayerPresenter(
	serviceProvider, coroutineContextProvider, view,
	enabled, parameterManager, ratingsDialogProvider, ratingsType
) {

	/**
	 * Read once at construction; an id missing from the table yields a Content carrying only that
	 * id.
	 */
	private var content = contentDao.getContentById(contentId)
			?: Content(contentId)

	override fun fetchPlayableEntity(id: String): PlayableEntity? = syllabusItemDao.findById(id)

	/**
	 * Each read re-points the same command at the current entity, which becomes null when that
	 * entity is not a SyllabusItem.
	 */
	override val playbackSource: QueueableSyncCommand get() {
		markVideoAsCompleteCommand.setSyllabusItem(currentPlayableEntity as? SyllabusItem)
		return markVideoAsCompleteCommand
	}

	/**
	 * Every access starts a new lookup on the IO scope rather than caching the list.
	 */
	override val playableList: Deferred<List<PlayableEntity>> get() {
		return coroutineContextProvider.ioScope().async {
			val playableList =
					syllabusManager.loadSyllabusList(content).syllabusItemList
							.filter { it.type == SyllabusItemType.VIDEO }

			// localUrl is overwritten, becoming null for items with no saved entry. With
			// offlineOnly true and a null localUrl, (true && true).not() is false and the item is
			// dropped; with offlineOnly false, every video is kept.
			playableList.forEach {
				val savedItem = savedItemManager.getSavedItem(it)
				it.localUrl = savedItem?.savedItemPath
			}

			// in offline mode only items with a local file can be played
			playableList.filter {
				(offlineOnly && it.localUrl.isNullOrBlank()).not()
			}
		}
	}

	override fun startPlayback(currentId: String, nextId: String?) {
		// Starting an item stores progress 0 for it, so a later load starts from the beginning
		// unless progress is saved again.
		syllabusItemDao.findById(currentId)?.apply {
			videoProgress = 0
			syllabusItemDao.insertOrUpdate(this)
		}
	}

	/**
	 * The content is returned as the artwork source only when its imageUrlPath is non-blank,
	 * otherwise null.
	 */
	override fun getTrackInfo(): ImageSource? =
			content.imageUrlPath
					?.takeIf { it.isNotBlank() }
					?.let { content }

	override fun setTitle(playableId: String) {
		view?.setLoading(syllabusManager.isItemCompleted(playableId))
	}

	override fun getDescription(): String? = currentPlayableEntity?.subTitle
}
