/*
 * Shows a user's certificates in a recycler list inside a custom LinearLayout and hands deletes to
 * a presenter. A child Kodein container extends the nearest parent's bindings and adds that
 * presenter, built with this view, plus a fresh adapter. Construction inflates the layout and
 * wires the click handlers. The presenter hands certificates back through onCertificatesLoaded.
 * Dialogs and navigation go through the optional viewParent host.
 */
package com.branera.core.profile.certificates

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.widget.LinearLayout
import com.branera.branera.R.layout as LayoutRes
import app.dialog.ViewIds
import adapter.list.EntityViewHolder
import adapter.list.ItemClickListener
import adapter.list.ItemLongClickListener
import app.deletable.setItemOnClick
import app.deletable.setItemOnLongClick
import app.profile.certificates.UserCertificatesPresenter as UserCertificatesListController
import app.profile.certificates.UserCertificatesAdapter as UserCertificatesListViewAdapter
import com.branera.core.model.profile.certificates.UserCertificate
import com.branera.core.profile.certificates.create.UserCertificateCreateActivity
import com.branera.core.util.RecyclerViewInitializer
import com.branera.core.widget.recyclerview.CoreRecyclerView
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

class UserCertificatesListView : LinearLayout, UserCertificatesListController.UserCertificatesView, KodeinAware {

    internal val parentKodein: Kodein by closestKodein()

    /**
     * Built on first access, which already happens inside the constructor when initViews reads
     * adapter.
     */
    override val kodein = Kodein.lazy {
        extend(parentKodein)

        // A provider makes a new presenter per lookup; the delegated field below keeps the one it
        // first gets.
        bind<UserCertificatesListController>() with provider {
            UserCertificatesListController(
                instance(),
                this@UserCertificatesListView,
                instance(),
                instance(),
                instance(),
                instance(),
                instance()
            )
        }

        bind<UserCertificatesListViewAdapter>() with provider {
            UserCertificatesListViewAdapter()
        }
    }

    private val controller: UserCertificatesListController by instance()
    private val adapter: UserCertificatesListViewAdapter by instance()

    /**
     * Stays null until a host sets it, and while null the delete dialog is built but never shown
     * and item clicks do nothing.
     */
    var viewParent: DialogHost? = null

    /**
     * Both shorter constructors chain to the three-argument one, so initViews runs exactly once
     * whichever is used.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    override fun onCertificatesLoaded(userCertificates: List<UserCertificate>) {
        adapter.refreshList(userCertificates)
    }

    fun confirmDelete(entity: UserCertificate) {
        val alertDialog = androidx.appcompat.app.AlertDialog.Builder(context)
        // If certificateType is null, the message reads 'null' in place of a name.
        alertDialog.setMessage("Delete Certificate '${entity.certificateType?.name}'?")
        // The presenter is asked to delete only when the user confirms.
        alertDialog.setPositiveButton(android.R.string.yes) { dialog, which ->
            controller.deleteCertificate(entity)
            dialog.dismiss()
        }
        alertDialog.setNegativeButton(android.R.string.cancel) { dialog, which ->
            dialog.dismiss()
        }
        viewParent?.showDialog(alertDialog)
    }

    fun initViews() {
        // Inflating into this view attaches the layout, which is what lets findViewById below find
        // the recycler view.
        inflate(context, LayoutRes.content_user_skills_list, this)

        adapter.setItemOnLongClick(object : ItemLongClickListener<UserCertificate> {
            override fun itemLongClicked(entity: UserCertificate?, holder: EntityViewHolder<UserCertificate>) {
                // A long-press with a null entity is ignored.
                entity?.let { confirmDelete(it) }
            }
        })
        // A click opens the certificate's edit screen.
        adapter.setItemOnClick(object : ItemClickListener<UserCertificate> {
            override fun itemClicked(entity: UserCertificate?, holder: EntityViewHolder<UserCertificate>) {
                entity?.let { viewParent?.navigateTo(UserCertificateCreateActivity.createIntent(context, it.id)) }
            }
        })
        RecyclerViewInitializer.initRecyclerView(
            context,
            findViewById<CoreRecyclerView>(ViewIds.content_user_skills_recyclerview),
            adapter
        )
    }

    /**
     * Passes forceReload to the presenter unchanged.
     */
    fun refreshCertificates(forceReload: Boolean) {
        controller.refresh(forceReload)
    }

    /**
     * Implemented by the hosting screen so this view can show dialogs and start activities without
     * owning them.
     */
    interface DialogHost {
        fun showDialog(dialog: androidx.appcompat.app.AlertDialog.Builder)
        fun navigateTo(intent: Intent)
    }
}
