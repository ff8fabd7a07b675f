/*
 * Loads the current user's skills from the repository on an IO scope and delivers them to the view
 * on the main scope, optionally followed by syncAllSkills. Deleting sets the skill on the injected
 * delete command and runs it with a SkillIdRequest. EventBus handlers close the loop: a successful
 * SkillRequest reloads locally only, while a successful SkillIdRequest reloads and syncs again.
 */
package h.d.a.profile.skills

import app.storage.scope.CoroutineContextProvider
import app.playback.settings.AppSettings
import app.profile.skill.repo.UserSkillRepository
import app.player.request.skill.SkillIdRequest
import app.player.request.skill.SkillRequest
import app.command.skill.DeleteUserSkillCommand
import app.command.skill.GetUserSkillsCommand
import app.sync.handler2.BasePresenter
import app.sync.handler2.SyncServiceProvider
import com.branera.core.model.profile.skills.UserSkill
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserSkillsPresenter(
    syncServiceProvider: SyncServiceProvider,
    view: OnSkillsLoadedListener?,
    coroutineContextProvider: CoroutineContextProvider,
    private val userSkillsManager: UserSkillRepository,
    private val parameterManager: AppSettings,
    private val getAllUserSkillsCommand: GetUserSkillsCommand,
    private val deleteExistingUserSkillCommand: DeleteUserSkillCommand
) : BasePresenter<UserSkillsPresenter.OnSkillsLoadedListener>(
    provider = syncServiceProvider,
    view = view,
    coroutineContextProvider = coroutineContextProvider
) {

    fun deleteSkill(
        entity: UserSkill
    ) {
        // The command carries its target as a field, so it must be set before executeSyncCommands
        // runs it.
        deleteExistingUserSkillCommand.entity = entity

        // A null id is replaced by an empty string when the request is built.
        executeSyncCommands(SkillIdRequest(entity.id ?: ""), listOf(deleteExistingUserSkillCommand))
    }

    /**
     * Returns a Deferred for the skills whose user id matches the last known user UUID in
     * settings.
     */
    private fun loadSkills() = coroutineContextProvider.ioScope().async {
        userSkillsManager.findByUserId(parameterManager.getLastKnownUserUuid())
    }

    fun refresh(refreshFromWeb: Boolean, scrollRefresh: Boolean = false) {
        coroutineContextProvider.mainScope().launch {

            val userSkills = loadSkills().await()

            // When scrollRefresh is true, the loaded list is not handed to the view, but a sync
            // can still follow.
            if (!scrollRefresh)
                view?.onSkillsLoaded(userSkills)

            if (refreshFromWeb)
                syncAllSkills()
        }
    }

    fun syncAllSkills() {
        executeSyncCommands(SkillRequest(), listOf(getAllUserSkillsCommand))
    }

    interface OnSkillsLoadedListener {
        fun onSkillsLoaded(userSkills: List<UserSkill>)
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: SkillRequest) {
        // Runs on a background thread. It uses refresh(false) so that a finished sync does not
        // start another sync, which would otherwise repeat without end.
        if (event.isSuccessful)
            refresh(false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SkillIdRequest) {
        // After a successful delete, refresh(true) reloads and syncs. That sync's success then
        // arrives above as a SkillRequest and triggers refresh(false).
        if (event.isSuccessful)
            refresh(true)
    }
}
