/*
 * Presenter for a screen that creates a new user skill or edits an existing one. loadData reads
 * the existing skill, the skill types and the skill levels from local tables on the IO scope,
 * awaits them in order on the main scope, and passes them to the view, optionally syncing both
 * lists from the server. saveSkill merges the incoming fields onto the loaded skill and runs
 * either an update or a create sync command. Sync results arrive as EventBus events on the main
 * thread and are routed to the onEvent overloads by request type. Because saveSkill chooses
 * between update and create from existingSkill, it relies on loadData having completed first.
 */
package app.profile.skill.edit

import com.branera.branera.R
import app.db.skills.SkillLevelTable
import app.db.skills.SkillTypeTable
import app.sync.command.AbstractGetSyncCommand as ISyncRequestCommand
import app.command.skill.CreateUserSkillCommand
import app.command.skill.GetPossibleSkillsCommand
import app.command.skill.GetSkillLevelsCommand
import app.command.skill.UpdateUserSkillCommand
import app.player.request.skill.NullableSkillRequest
import app.player.request.skill.SkillEmptyListRequest
import app.profile.skill.repo.UserSkillRepository
import app.storage.scope.CoroutineContextProvider
import app.sync.handler2.BasePresenter
import app.sync.handler2.SyncServiceProvider
import com.branera.core.model.profile.skills.SkillLevel
import com.branera.core.model.profile.skills.SkillType
import com.branera.core.model.profile.skills.UserSkill
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserSkillEditPresenter(syncServiceProvider: SyncServiceProvider, view2: View2?, coroutineContextProvider: CoroutineContextProvider, private val existingSkillId: String?, private val userSkillsManager: UserSkillRepository,
                             private val skillTypeDao: SkillTypeTable, private val skillLevelDao: SkillLevelTable, private val getAllPossibleSkillsCommand: GetPossibleSkillsCommand,
                             private val getAllSkillLevelsCommand: GetSkillLevelsCommand, private val createNewUserSkillCommand: CreateUserSkillCommand, private val updateExistingUserSkillCommand: UpdateUserSkillCommand) : BasePresenter<UserSkillEditPresenter.View2>(syncServiceProvider, view2, coroutineContextProvider) {

    /**
     * Set only by fetchExistingSkill. While it is null, saveSkill creates a new skill and loadData
     * adds the placeholder rows.
     */
    private var existingSkill: UserSkill? = null

    interface View2 {
        fun showSkills(skillTypes: List<SkillType>, skillLevels: List<SkillLevel>, existingSkill: UserSkill?)

        fun onSaveSucceeded()

        fun onSaveFailed()

        fun showProgress(messageId: Int)

        fun showError()
    }

    fun saveSkill(userSkill: UserSkill) {
        view?.showProgress(R.string.activity_user_profile_skill_progress_saving)

        // When editing, the loaded object is changed in place. When creating, skillToSave is
        // userSkill itself, so the merge below changes nothing.
        val skillToSave: UserSkill
        if (existingSkill != null) {
            skillToSave = existingSkill!!
        } else {
            skillToSave = userSkill
        }

        // Fields the incoming skill leaves null keep their current values
        skillToSave.skillLevel = userSkill.skillLevel ?: skillToSave.skillLevel
        // Example: the existing skill has level L1 and type T1, and the incoming skill has level
        // null and type T2, so the saved skill keeps L1 and gets T2.
        skillToSave.skillType = userSkill.skillType ?: skillToSave.skillType
        skillToSave.duration = userSkill.duration ?: skillToSave.duration

        // Both commands are injected instances whose entity field is overwritten on every save.
        val command: ISyncRequestCommand<*>
        if (existingSkill != null) {
            updateExistingUserSkillCommand.entity = skillToSave
            command = updateExistingUserSkillCommand
        } else {
            createNewUserSkillCommand.entity = skillToSave
            command = createNewUserSkillCommand
        }

        // The request carries the saved skill's id, and its completion comes back through
        // onEvent(NullableSkillRequest).
        executeSyncCommands(NullableSkillRequest(skillToSave.id),
                listOf<ISyncRequestCommand<*>>(command))
    }

    /**
     * Returns a mutable copy so loadData can insert a placeholder at index 0.
     */
    fun fetchSkillLevels(): Deferred<MutableList<SkillLevel>> {
        return coroutineContextProvider.ioScope().async {
            skillLevelDao.getAll().toMutableList()
        }
    }

    fun fetchSkillTypes(): Deferred<MutableList<SkillType>> {
        return coroutineContextProvider.ioScope().async {
            skillTypeDao.getAll().toMutableList()
        }
    }

    fun fetchExistingSkill(): Deferred<Unit> {
        return coroutineContextProvider.ioScope().async {
            existingSkill = userSkillsManager.findById(existingSkillId)
        }
    }

    fun loadData(refreshFromWeb: Boolean) {
        view?.showProgress(R.string.activity_user_profile_progress_loading)
        coroutineContextProvider.mainScope().launch {
            // The existing skill must be awaited before the placeholder checks below read it.
            fetchExistingSkill().await()
            val skillTypes = fetchSkillTypes().await()
            val skillLevels = fetchSkillLevels().await()
            // Example: no types but some levels gives isEmptyList false, so the view still gets
            // both lists. anyListEmpty is true, which triggers a sync or an error.
            val isEmptyList = skillTypes.isEmpty() && skillLevels.isEmpty()
            // Read before the placeholders below are inserted.
            val anyListEmpty = skillTypes.isEmpty() || skillLevels.isEmpty()


            if (!isEmptyList) {
                view?.let {
                    // If editing an existing skill, don't show the "Select a ..." options
                    if (existingSkill == null) {
                        skillTypes.add(0, SkillType(id = "", name = "Select a skill"))
                    }
                    if (existingSkill == null) {
                        skillLevels.add(0, SkillLevel(id = "", name = "Select a level"))
                    }
                    it.showSkills(skillTypes, skillLevels, existingSkill)
                }
            }
            // The empty flag travels with the sync request so the response handler knows whether
            // to reload.
            if (refreshFromWeb) {
                requestSync(anyListEmpty)
            } else if (anyListEmpty) {
                view?.showError()
            }
        }
    }

    fun requestSync(isEmptyList: Boolean) {
        executeSyncCommands(SkillEmptyListRequest(isEmptyList),
                listOf(getAllPossibleSkillsCommand, getAllSkillLevelsCommand))
    }

    /**
     * Only responses flagged as empty reload the data. The reload passes false, so a successful
     * sync never starts another sync, and lists that are still empty end in showError.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: SkillEmptyListRequest) {
        if (event.listsAreEmpty) {
            if (event.isSuccessful) {
                loadData(refreshFromWeb = false)
            } else {
                view?.showError()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: NullableSkillRequest) {
        // Reports the save result that was requested in saveSkill.
        if (event.isSuccessful) {
            view?.onSaveSucceeded()
        } else {
            view?.onSaveFailed()
        }
    }

}
