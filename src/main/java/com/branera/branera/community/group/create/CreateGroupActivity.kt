/*
 * Runs the screen for creating a community group, where the user enters a name and description,
 * can pick an associated course from an embedded content list, sets the private and member-invite
 * checkboxes, and submits. One text watcher on both fields enables or disables the submit button.
 * Submitting passes the field values to a presenter bound in this activity's Kodein scope, and
 * that presenter reports back through showProgress, onCreateSuccess or showError. The content list
 * loads in onCreate and is opened by tapping the course row; picking an item or pressing back
 * hides it again.
 */
package com.branera.branera.community.group.create

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import adapter.list.EntityViewHolder
import adapter.list.ItemClickListener
import analytics.event.TrackedEvent
import app.mobile.common.ui.viewholder.updateWithEntity
import app.storage.scope.CoroutineContextProvider
import app.sync.handler2.SyncServiceProvider
import app.base.activity.BaseActivity
import app.analytics.community.CommunityGroupCreateEvent
import app.community.creategroup.CreateCommunityGroupPresenter
import app.community.command.CreateCommunityGroupCommand
import app.lantadex.selection.Selectable
import app.ui.training.list.LantaDexViewHolder
import com.branera.core.model.keyword.Key
import com.branera.core.model.keyword.KeyRes
import com.branera.branera.R
import com.branera.branera.model.Content
import com.branera.branera.training.list.TrainingListView
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

/** Sets the listener the content list calls when an item is picked. */
private fun TrainingListView.setAdapterItemOnClick(listener: ItemClickListener<Content>) {
    adapterItemOnClick = listener
}

/**
 * Implements the presenter's view interface, so the presenter's progress, success and error
 * callbacks land in this activity.
 */
class CreateGroupActivity : BaseActivity(), CreateCommunityGroupPresenter.CreateGroupView {

    override val contentViewId = R.layout.activity_community_create_group

    /**
     * Built on first access and extended from the parent graph; with silent overrides turned off,
     * a binding here that clashes with a parent binding fails instead of quietly replacing it.
     */
    override val kodein = Kodein.lazy(allowSilentOverride = false) {
        extend(parentKodein)

        bind<CreateCommunityGroupPresenter>() with provider {
            // The presenter gets this activity as its view, so its callbacks run the overrides
            // below.
            CreateCommunityGroupPresenter(
                    instance<SyncServiceProvider>(),
                    this@CreateGroupActivity,
                    instance<CoroutineContextProvider>(),
                    instance<CreateCommunityGroupCommand>())
        }

        // The course picker (TrainingListView) asks its host whether it lists in preview mode: not here.
        bind<Selectable>() with provider { object : Selectable { override fun isSelected() = false } }
    }

    /**
     * Resolved through the delegate the first time it is read, so the submit click,
     * setAssociatedCourse and onDestroy all reach the same presenter instance.
     */
    private val controller by instance<CreateCommunityGroupPresenter>()

    companion object {
        // Intent extra key; when it is absent, the list is treated as loading for the first time.
        const val FIRST_LOAD = "FIRST_LOAD"
    }

    /**
     * Both fields share this one watcher and it rereads both, so editing either field re-checks
     * the whole rule.
     */
    private val textWatcher = object : TextWatcher {
        // Submit is enabled only for a non-blank name of up to 80 characters and a description of up to 200.
        override fun afterTextChanged(s: Editable?) {
            // A missing view falls back to an empty string, which counts as a blank name and keeps
            // submit disabled.
            val name = findViewById<EditText>(R.id.activity_community_create_group_name)?.text ?: ""
            val description = findViewById<EditText>(R.id.activity_community_create_group_description)?.text ?: ""
            // For example, a 12-character name with a 201-character description disables submit,
            // and a name of only spaces also disables it.
            findViewById<Button>(R.id.activity_community_create_group_submit_button)?.isEnabled =
                    name.isNotBlank() && name.length <= 80 && description.length <= 200
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    override fun showProgress() {
        // Inflated against the root only for layout parameters; false keeps it unattached, so the
        // dialog owns it.
        val dialogView = LayoutInflater.from(this).inflate(
                R.layout.dialog_loading,
                findViewById<RelativeLayout>(R.id.activity_community_create_group_root),
                false)
        dialogView?.findViewById<TextView>(R.id.dialog_loading_textview)?.setText(R.string.community_groups_create_group_progress)
        AlertDialog.Builder(this).apply {
            setView(dialogView)
            // Not cancelable, so the loading view stays until onCreateSuccess or showError calls
            // dismissDialog.
            setCancelable(false)
            this@CreateGroupActivity.showDialog(this)
        }
    }

    override fun getPrimaryAnalyticsEvent(): TrackedEvent {
        return CommunityGroupCreateEvent()
    }

    // Returns the first-load flag and clears it in the intent.
    private fun isFirstLoad(): Boolean {
        // A missing intent or extra yields true, and the flag is then written as false, so a later
        // call on the same intent returns false.
        val firstLoad = intent?.getBooleanExtra(FIRST_LOAD, true) ?: true
        intent?.putExtra(FIRST_LOAD, false)
        return firstLoad
    }

    private fun hideContentList() {
        // Stops the refresh indicator as well as hiding the list, so no spinner stays active while
        // the list is hidden.
        findViewById<TrainingListView>(R.id.activity_community_create_group_content_listview)?.hideSwipeRefresh()
        findViewById<TrainingListView>(R.id.activity_community_create_group_content_listview)?.visibility = View.GONE
    }

    /**
     * A non-null course hides the placeholder label and shows the clear button and the course
     * bound into a view holder; null restores the placeholder and hides both. Either way the
     * presenter is told, so createGroup uses the latest choice.
     */
    private fun setAssociatedCourse(associatedCourse: Content?) {
        if (associatedCourse != null) {
            findViewById<TextView>(R.id.activity_community_create_group_associated_course)?.visibility = View.GONE
            findViewById<Button>(R.id.activity_community_create_group_clear_button)?.visibility = View.VISIBLE

            findViewById<View>(R.id.activity_community_create_group_associated_course_view)?.let {
                LantaDexViewHolder(it, null).updateWithEntity(associatedCourse)
                it.visibility = View.VISIBLE
            }
        } else {
            findViewById<TextView>(R.id.activity_community_create_group_associated_course)?.visibility = View.VISIBLE
            findViewById<Button>(R.id.activity_community_create_group_clear_button)?.visibility = View.GONE
            findViewById<View>(R.id.activity_community_create_group_associated_course_view)?.visibility = View.GONE
        }

        controller.setAssociatedCourse(associatedCourse)
    }

    override fun onCreateSuccess() {
        dismissDialog()
        // Closes the progress dialog first, then confirms, returns RESULT_OK to the caller and
        // finishes.
        this.growlToast(KeyRes(R.string.community_groups_create_group_success))
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onBackPressed() {
        // Back first closes the course picker if it is open; only when the picker is hidden does
        // it report RESULT_CANCELED and leave.
        if (findViewById<TrainingListView>(R.id.activity_community_create_group_content_listview)?.visibility == View.VISIBLE) {
            hideContentList()
        } else {
            setResult(Activity.RESULT_CANCELED)
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle(R.string.community_groups_create_group)

        findViewById<TrainingListView>(R.id.activity_community_create_group_content_listview)?.also {
            it.setAdapterItemOnClick(object : ItemClickListener<Content> {
                override fun itemClicked(item: Content?, holder: EntityViewHolder<Content>) {
                    // A null item keeps the current selection, but the list is hidden in both
                    // cases.
                    item?.let { setAssociatedCourse(item) }
                    hideContentList()
                }
            })
        }
        findViewById<Button>(R.id.activity_community_create_group_clear_button)?.also {
            // Clearing goes through setAssociatedCourse(null), so the views and the presenter both
            // drop the course.
            it.setOnClickListener { setAssociatedCourse(null) }
        }

        findViewById<EditText>(R.id.activity_community_create_group_name)?.addTextChangedListener(textWatcher)
        findViewById<EditText>(R.id.activity_community_create_group_description)?.addTextChangedListener(textWatcher)

        findViewById<Button>(R.id.activity_community_create_group_submit_button)?.also {
            it.setOnClickListener {
                // Values are read at click time, and missing views default to empty text or false.
                // The course is not passed here because the presenter already holds it from
                // setAssociatedCourse.
                controller.createGroup(
                        findViewById<EditText>(R.id.activity_community_create_group_name)?.text?.toString() ?: "",
                        findViewById<EditText>(R.id.activity_community_create_group_description)?.text?.toString() ?: "",
                        findViewById<CheckBox>(R.id.activity_community_create_group_private_checkbox)?.isChecked ?: false,
                        findViewById<CheckBox>(R.id.activity_community_create_group_members_invite_checkbox)?.isChecked ?: false
                )
            }
        }

        findViewById<TrainingListView>(R.id.activity_community_create_group_content_listview)
                ?.populate(isFirstLoad(), object : TrainingListView.DetailViewListener {
                    // The course row gets its click listener only after the first reload, so until
                    // then tapping it cannot open an unloaded list.
                    override fun onListReloaded() {
                        findViewById<ProgressBar>(R.id.activity_community_create_group_associated_course_loading)?.visibility = View.GONE
                        findViewById<TextView>(R.id.activity_community_create_group_associated_course)?.visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.activity_community_create_group_associated_course_root)?.also {
                            it.setOnClickListener {
                                findViewById<TrainingListView>(R.id.activity_community_create_group_content_listview)?.showSwipeRefresh()
                                findViewById<TrainingListView>(R.id.activity_community_create_group_content_listview)?.visibility = View.VISIBLE
                            }
                        }
                    }
                })
    }

    override fun onDestroy() {
        super.onDestroy()

        // Detaching stops the presenter from calling back into a destroyed activity, and the list
        // is released after that.
        controller.detach()
        findViewById<TrainingListView>(R.id.activity_community_create_group_content_listview)?.release()
    }

    override fun showError(message: Key) {
        // Closes the progress dialog before the snackbar appears on the root view, so the user can
        // edit and resubmit.
        dismissDialog()
        this.growlSnackbar(
                findViewById(R.id.activity_community_create_group_root), message, 0)
    }
}
