/*
 * A LinearLayout that shows a user's trainings in a recycler list. A click opens that training's
 * edit screen, and a long click asks before deleting it. The controller reports loaded trainings
 * back through onTrainingsLoaded, which refills the adapter. The Kodein graph extends the nearest
 * parent graph and builds the controller with this view as its listener. Dialogs and navigation
 * both go through viewParent, so clicks do nothing until it is set.
 */
package com.branera.core.profile.trainings

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.branera.branera.R
import adapter.list.EntityViewHolder
import adapter.list.ItemClickListener
import adapter.list.ItemLongClickListener
import app.deletable.setItemOnClick
import app.deletable.setItemOnLongClick
import profile.trainings.UserTrainingsPresenter as UserTrainingsListController
import profile.trainings.UserTrainingsAdapter as UserTrainingsListViewAdapter
import com.branera.core.model.profile.trainings.UserTraining
import com.branera.core.profile.trainings.create.UserTrainingCreateActivity
import com.branera.core.util.RecyclerViewInitializer
import com.branera.core.widget.recyclerview.CoreRecyclerView
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

class UserTrainingsListView
@JvmOverloads
constructor(context: Context,
            attrs: AttributeSet? = null,
            defStyle: Int = 0) : LinearLayout(context, attrs, defStyle), UserTrainingsListController.TrainingsListener, KodeinAware {

	// Presents dialogs on behalf of this view.
	interface DialogHost {
		fun displayDialog(dialog: AlertDialog.Builder)
		fun navigateTo(intent: Intent)
	}

	// Null by default, and while it is null the delete prompt and the edit navigation are both
	// dropped.
	var viewParent: DialogHost? = null
	internal val parentKodein: Kodein by closestKodein()

	// Lazy because parentKodein is looked up from the view's context. Provider bindings build a
	// new controller or adapter each time one is retrieved.
	override val kodein = Kodein.lazy {
		extend(parentKodein)
		bind<UserTrainingsListController>() with provider {
			UserTrainingsListController(
					instance(),
					this@UserTrainingsListView,
					instance(),
					instance(),
					instance(),
					instance(),
					instance())
		}
		bind<UserTrainingsListViewAdapter>() with provider { UserTrainingsListViewAdapter() }
	}

	private val adapter: UserTrainingsListViewAdapter by instance()
	private val controller: UserTrainingsListController by instance()

	init {
		// Runs during construction, so the adapter and its Kodein graph are resolved here.
		setUp()
	}

	fun setUp() {
		LinearLayout.inflate(context, R.layout.content_user_skills_list, this)

		adapter.setItemOnLongClick(object : ItemLongClickListener<UserTraining> {
			override fun itemLongClicked(training: UserTraining?, holder: EntityViewHolder<UserTraining>) {
				// Long clicks on rows without a training are ignored.
				if (training != null)
					showDeleteConfirmation(training)
			}
		})
		// A click opens the training's edit screen.
		adapter.setItemOnClick(object : ItemClickListener<UserTraining> {
			override fun itemClicked(training: UserTraining?, holder: EntityViewHolder<UserTraining>) {
				// Passes only the training's id to the edit screen.
				training?.let { viewParent?.navigateTo(UserTrainingCreateActivity.createIntent(context, it.id)) }
			}
		})
		RecyclerViewInitializer.initRecyclerView(context, findViewById<View>(R.id.content_user_skills_recyclerview) as CoreRecyclerView?, adapter)
	}

	override fun onTrainingsLoaded(list: List<UserTraining>) {
		this.adapter.refreshList(list)
	}

	fun showDeleteConfirmation(entity: UserTraining) {
		val builder = AlertDialog.Builder(context)

		builder.setMessage("Delete Training '${entity.trainingType?.name}'?")
		builder.setPositiveButton(android.R.string.yes,
		                          { dialog, which ->
			                          controller.deleteTraining(entity)
			                          dialog.dismiss()
		                          })

		builder.setNegativeButton(android.R.string.cancel,
		                          { dialog, which -> dialog.dismiss() })
		// Nothing is shown, and so nothing is deleted, when no host is attached.
		viewParent?.displayDialog(builder)
	}

	fun refreshData(refresh: Boolean) {
		this.controller.refreshTrainings(refresh)
	}

}
