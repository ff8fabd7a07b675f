/*
 * Lists a user's skills in a CoreRecyclerView and lets the user open or delete one, using a
 * UserSkillsPresenter and a UserSkillsAdapter bound in a child Kodein container. reload asks the
 * presenter to refresh, and the presenter answers through onSkillsLoaded, which pushes the list
 * into the adapter. A click builds a UserSkillCreateActivity intent for that skill, and a long
 * click offers to delete it. Both the intent and the dialog go out through the Host held in
 * viewParent, so that field must be set before either gesture has any effect.
 */
package com.branera.core.profile.skills

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.widget.LinearLayout
import com.branera.branera.R
import h.d.a.profile.skills.UserSkillsAdapter
import h.d.a.profile.skills.UserSkillsPresenter
import adapter.list.EntityViewHolder
import adapter.list.ItemClickListener
import adapter.list.ItemLongClickListener
import app.deletable.setItemOnClick
import app.deletable.setItemOnLongClick
import com.branera.core.model.profile.skills.UserSkill
import com.branera.core.profile.skills.create.UserSkillCreateActivity
import com.branera.core.util.RecyclerViewInitializer
import com.branera.core.widget.recyclerview.CoreRecyclerView
import androidx.appcompat.app.AlertDialog
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

class UserSkillsListView
@JvmOverloads constructor(context: Context,
                          attrs: AttributeSet? = null,
                          defStyle: Int = 0) : LinearLayout(context, attrs, defStyle), UserSkillsPresenter.OnSkillsLoadedListener, KodeinAware {
    private val parentKodein by closestKodein()

    // Child container that extends the parent one and binds this view's controller and adapter
    override val kodein = Kodein.lazy {
        extend(parentKodein)

        bind<UserSkillsPresenter>() with provider {
            // This view is passed as the OnSkillsLoadedListener, so loaded skills come back to
            // onSkillsLoaded.
            UserSkillsPresenter(
                    instance(),
                    this@UserSkillsListView,
                    instance(),
                    instance(),
                    instance(),
                    instance(),
                    instance()
            )
        }

        bind<UserSkillsAdapter>() with provider {
            UserSkillsAdapter()
        }
    }

    // Both delegates resolve on first access, and setupView during init is the first use of
    // adapter.
    private val controller: UserSkillsPresenter by instance()
    private val adapter: UserSkillsAdapter by instance()
    // Stays null until the owner sets it. While it is null, the safe calls drop clicks and delete
    // dialogs without any effect.
    var viewParent: Host? = null

    // Must stay below the property declarations. Initializers run in order, and setupView reads
    // the adapter delegate, which would still be null if this block came first.
    init {
        setupView()
    }

    // Lets the owner show dialogs and start intents, since this view does neither itself.
    interface Host {
        fun showDialog(dialog: AlertDialog.Builder)
        fun navigateTo(intent: Intent)
    }

    override fun onSkillsLoaded(skills: List<UserSkill>) {
        adapter.refreshList(skills)
    }

    fun showDeleteDialog(entity: UserSkill) {
        val dialog = AlertDialog.Builder(context)
        dialog.setMessage("Delete Skill '${entity.skillType?.name}'?")
        // Deletion happens only on the positive button, and both buttons dismiss the dialog.
        dialog.setPositiveButton(android.R.string.yes) { di, _ ->
            controller.deleteSkill(entity)
            di.dismiss()
        }
        dialog.setNegativeButton(android.R.string.cancel) { di, _ -> di.dismiss() }
        viewParent?.showDialog(dialog)
    }

    fun setupView() {
        inflate(context, R.layout.content_user_skills_list, this)
        // Both listeners are set before the adapter is attached to the recycler view, and both
        // ignore null entities.
        adapter.setItemOnLongClick(object : ItemLongClickListener<UserSkill> {
            override fun itemLongClicked(entity: UserSkill?, holder: EntityViewHolder<UserSkill>) {
                entity?.let {
                    showDeleteDialog(entity)
                }
            }
        })
        adapter.setItemOnClick(object : ItemClickListener<UserSkill> {
            override fun itemClicked(entity: UserSkill?, holder: EntityViewHolder<UserSkill>) {
                entity?.let {
                    // The intent carries the clicked skill's id.
                    viewParent?.navigateTo(UserSkillCreateActivity.createIntent(context, entity.id))
                }
            }
        })
        RecyclerViewInitializer.initRecyclerView(
                context,
                findViewById<CoreRecyclerView>(R.id.content_user_skills_recyclerview),
                adapter
        )
    }

    fun reload(userInitiated: Boolean) {
        // userInitiated is passed unchanged to the presenter's refresh.
        controller.refresh(userInitiated)
    }
}
