/*
 * Checks a new community group's title and description, builds a CommunityGroup with its options,
 * and hands it to a sync command. The result comes back later as a CreateGroupEvent on the main
 * thread. An optional course set through setAssociatedCourse before createGroup is folded into the
 * options. createGroup shows progress and starts the sync, and onEventMainThread then reports
 * success or the same error key used for failed input.
 */
package app.community.creategroup

import app.community.command.CreateCommunityGroupCommand
import app.community.creategroup.CreateCommunityGroupPresenter.CreateGroupView
import app.events.community.CommunityGroupEvent as CreateGroupEvent
import h.d.b.navigation.ContentIdParser
import app.storage.scope.CoroutineContextProvider
import app.sync.handler2.BaseSyncPresenter
import app.sync.handler2.SyncServiceProvider
import com.branera.core.model.keyword.Key
import com.branera.core.model.keyword.KeyRes
import com.branera.branera.R
import com.branera.branera.model.Content
import com.branera.branera.model.community.CommunityGroup
import com.branera.branera.model.community.CommunityGroupOptions
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CreateCommunityGroupPresenter(syncServiceProvider: SyncServiceProvider,
                                    createGroupView: CreateGroupView,
                                    coroutineContextProvider: CoroutineContextProvider,
                                    private val createCommunityGroupCommand: CreateCommunityGroupCommand) :
        BaseSyncPresenter<CreateGroupView>(syncServiceProvider, createGroupView, coroutineContextProvider) {

    private var associatedCourse: Content? = null

    fun createGroup(title: String, description: String, isPrivate: Boolean, membersCanInvite: Boolean) {
        // Input is checked before any progress is shown: a blank title, a title over 80 characters
        // (an 81-character title, say) or a description over 200 characters each stop here. An
        // empty description passes.
        if(title.isBlank() || title.length > TITLE_MAX_LENGTH || description.length > DESCRIPTION_MAX_LENGTH) {
            view?.showError(KeyRes(R.string.community_groups_create_group_error_creating))
            return
        }
        view?.showProgress()

        // A private group is not public. membersCanInvite maps straight to memberCanInvite.
        val communityGroupOptions = CommunityGroupOptions(
                `public` = !isPrivate,
                memberCanInvite = membersCanInvite)

        // The course number is parsed into communityGroupId only when a course was set beforehand;
        // otherwise the id is left as the options default it to.
        associatedCourse?.let {
            communityGroupOptions.communityGroupId = ContentIdParser.parseCourseNumber(it)
        }

        val group = CommunityGroup(
                name = title,
                description = description,
                groupOptions = communityGroupOptions)

        // The group is placed on the command before the sync starts, so the command runs with this
        // group and not with one from an earlier call.
        createCommunityGroupCommand.entity = group
        startSyncAlternate(CreateGroupEvent(group), listOf(createCommunityGroupCommand))
    }

    fun setAssociatedCourse(associatedCourse: Content?) {
        this.associatedCourse = associatedCourse
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: CreateGroupEvent) {
        // A failed creation shows the same error key as rejected input, so the view cannot tell
        // the two apart.
        if (event.isSuccessful) {
            view?.onCreateSuccess()
        } else {
            view?.showError(KeyRes(R.string.community_groups_create_group_error_creating))
        }
    }

    interface CreateGroupView {
        fun showProgress()
        fun onCreateSuccess()
        fun showError(error: Key)
    }

    companion object {
        const val TITLE_MAX_LENGTH = 80

        const val DESCRIPTION_MAX_LENGTH= 200
    }
}
