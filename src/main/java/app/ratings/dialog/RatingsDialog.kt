/*
 * Builds a thumbs-up/thumbs-down rating dialog and sends the chosen rating through a sync service.
 * The constructor registers a callback that stores the connected SyncService, and postRating hands
 * each rating to that service along with the shared PostRatingCommand. showRatingsDialogFor
 * inflates the layout, sets the title texts and wires the click and text listeners. Thumbs-up
 * posts a POSITIVE rating at once. Thumbs-down only reveals a feedback box, whose submit button
 * posts a NEGATIVE rating with the typed text. The caller receives an AlertDialog.Builder and must
 * create and show the dialog itself.
 */
package app.ratings.dialog

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.branera.core.model.ratings.RatingStatus
import com.branera.core.retrofit.ratings.RatingsService.PostRatingDTO
import com.branera.core.retrofit.ratings.RatingsService.PostRatingModel
import com.branera.core.sync.service.SyncService
import analytics.event.ContentTyped
import com.branera.branera.R.color as ColorIds
import com.branera.branera.R.layout as LayoutRes
import com.branera.branera.R.string as StringRes
import app.dialog.ViewIds
import app.event.RatingEvent
import app.playback.settings.AppSettings
import app.ratings.Rateable
import app.sync.handler2.SyncServiceCallback
import app.sync.handler2.SyncServiceProvider
import command.ratings.PostRatingCommand

class RatingsDialog(
    private val postRatingCommand: PostRatingCommand,
    private val parameterManager: AppSettings,
    serviceProvider: SyncServiceProvider
) {
    /**
     * Set only by the connection callback registered in init, so it stays null until the provider
     * reports a connected service. While it is null, postRating runs no command.
     */
    private var syncService: SyncService? = null

    /**
     * The dialog code calls onRatingsSubmitted one second after a rating is posted.
     */
    interface RatingsListener {
        fun onRatingsSubmitted()
        fun onRatingsDismissed()
    }

    /**
     * Registers the callback once per instance at construction, so a service that connects later
     * is still picked up before any rating is posted.
     */
    init {
        serviceProvider.registerListener(object : SyncServiceCallback {
            override fun onServiceConnected(service: SyncService) {
                syncService = service
            }
        })
    }

    companion object {
        const val ALPHA_OPAQUE = 1f
        const val ALPHA_TRANSPARENT = .6f
        /**
         * Compared against ratingName, a string resource id, so any id of 0 or below counts as "no
         * name". The dialog then falls back to the generic title texts.
         */
        const val EMPTY_RATINGS_RES = 0
        const val ANIMATION_DELAY = 1000L

        /**
         * Packs a rating into the request model. A null user UUID becomes an empty string through
         * orEmpty, the status is sent as its intValue, and the target uid comes from the
         * rateable's own buildUid(modelId).
         */
        fun buildPostRatingModel(
            ratingsType: Rateable,
            modelId: String,
            message: String,
            lastKnownUserUuid: String?,
            ratingStatus: RatingStatus
        ): PostRatingModel {
            val rating = ratingStatus.intValue
            val postRating = PostRatingDTO(
                ratingsType.category,
                message,
                rating
            )
            return PostRatingModel(
                lastKnownUserUuid.orEmpty(),
                ratingsType.buildUid(modelId),
                postRating
            )
        }
    }

    /**
     * The entity is assigned before the command is passed to executeSimpleCommand, so the command
     * carries this model. The same command instance serves every call, so each post replaces the
     * previous entity. The RatingEvent carries the rateable, the model and the thank-you flag
     * alongside the command.
     */
    fun postRating(
        context: Context?,
        analyticsContentType: ContentTyped,
        ratingsType: Rateable,
        model: PostRatingModel,
        showThankYouRes: Boolean
    ) {
        postRatingCommand.entity = model
        syncService?.executeSimpleCommand(
            RatingEvent(ratingsType, model, showThankYouRes),
            postRatingCommand
        )
    }

    /**
     * Always returns the builder it created here. Listeners are attached to the inflated view
     * while this method runs, so a preset defaultRating takes effect before the dialog is ever
     * shown.
     */
    fun showRatingsDialogFor(
        ratingsType: Rateable,
        modelId: String,
        modelName: String,
        contentType: ContentTyped,
        root: ViewGroup,
        listener: RatingsListener?,
        defaultRating: RatingStatus = RatingStatus.NEUTRAL,
        showThankYou: Boolean = true,
    ): androidx.appcompat.app.AlertDialog.Builder? {
        val context = root.context
        val ratingsDialog = androidx.appcompat.app.AlertDialog.Builder(context)
        // Passing root with attachToRoot false lets the view use root's layout params without
        // being added to it. The dialog hosts the view through setView.
        val view = LayoutInflater.from(context).inflate(LayoutRes.dialog_ratings, root, false)
        ratingsDialog.setView(view)
        with(view) {
            // For example, a rateable with a real name resource id (positive) gets that name
            // substituted into both the title and the honesty texts. A ratingName of 0 takes the
            // else branch with the "no name" variants.
            if (ratingsType.ratingName > EMPTY_RATINGS_RES) {
                val info = context.getString(ratingsType.ratingName)
                findViewById<TextView>(ViewIds.dialog_ratings_title)
                    ?.text = context.getString(
                    StringRes.ratings_what_do_you_think,
                    info
                )
                findViewById<TextView>(ViewIds.dialog_ratings_thanks_honesty)
                    ?.text = context.getString(
                    StringRes.ratings_negative_thanks_for_honesty,
                    info
                )
            } else {
                findViewById<TextView>(ViewIds.dialog_ratings_title)
                    ?.setText(StringRes.ratings_what_do_you_think_no_name)
                findViewById<TextView>(ViewIds.dialog_ratings_thanks_honesty)
                    ?.setText(StringRes.ratings_negative_thanks_for_honesty_no_name)
            }
            // Hides the feedback area, tints only thumbs-up and posts a POSITIVE rating with an
            // empty message. No typed text is needed for a positive rating.
            findViewById<ImageView>(ViewIds.dialog_ratings_thumbs_up)
                ?.setOnClickListener {
                    // Hide the feedback section
                    findViewById<LinearLayout>(ViewIds.dialog_ratings_feedback_root)
                        ?.visibility = View.GONE
                    //Switch Colors
                    findViewById<ImageView>(ViewIds.dialog_ratings_thumbs_down)
                        .setColorFilter(Color.BLACK)
                    findViewById<ImageView>(ViewIds.dialog_ratings_thumbs_up)
                        .setColorFilter(
                            ContextCompat.getColor(
                                view.context,
                                ColorIds.ratings_upboat
                            )
                        )
                    postRating(
                        root.context,
                        contentType,
                        ratingsType,
                        buildPostRatingModel(
                            ratingsType,
                            modelId,
                            "",
                            parameterManager.getLastKnownUserUuid(),
                            RatingStatus.POSITIVE
                        ),
                        showThankYou
                    )
                    // The listener is notified 1000 ms later, on the view's message queue, so the
                    // colour change is visible before the caller reacts.
                    postDelayed(
                        {
                            listener?.onRatingsSubmitted()
                        },
                        ANIMATION_DELAY
                    )
                }
            // Selecting thumbs-down posts nothing by itself. It only shows the feedback area and
            // swaps the tints. The rating is sent only through the submit button.
            findViewById<ImageView>(ViewIds.dialog_ratings_thumbs_down)
                ?.setOnClickListener {
                    findViewById<LinearLayout>(ViewIds.dialog_ratings_feedback_root)
                        ?.visibility = View.VISIBLE
                    //Switch Colors
                    findViewById<ImageView>(ViewIds.dialog_ratings_thumbs_down)
                        .setColorFilter(
                            ContextCompat.getColor(
                                view.context,
                                ColorIds.ratings_downboat
                            )
                        )
                    findViewById<ImageView>(ViewIds.dialog_ratings_thumbs_up)
                        .setColorFilter(Color.BLACK)
                }

            // Enable / Disable the submit button
            findViewById<EditText>(ViewIds.dialog_ratings_feedback)
                ?.addTextChangedListener(object : TextWatcher {
                    // Re-evaluated on every edit. Text made only of whitespace, such as "   ",
                    // counts as blank, so the button becomes disabled, 0.6 alpha and grey. Any
                    // non-blank text enables it at full alpha in blue.
                    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                        p0?.let { text ->
                            findViewById<MaterialButton>(ViewIds.dialog_ratings_submit_feedback)
                                ?.apply {
                                    if (!text.isBlank()) {
                                        isEnabled = true
                                        alpha = ALPHA_OPAQUE
                                        setTextColor(
                                            ContextCompat.getColor(
                                                this.context,
                                                ColorIds.colorRatingsBlue
                                            )
                                        )
                                    } else {
                                        isEnabled = false
                                        alpha = ALPHA_TRANSPARENT
                                        setTextColor(
                                            ContextCompat.getColor(
                                                this.context,
                                                ColorIds.colorDisabled
                                            )
                                        )
                                    }
                                }
                        }
                    }

                    override fun afterTextChanged(p0: Editable?) = Unit

                    override fun beforeTextChanged(
                        p0: CharSequence?,
                        p1: Int,
                        p2: Int,
                        p3: Int,
                    ) = Unit
                })

            // Posts a NEGATIVE rating whose message is the feedback box's current text, then
            // schedules the same delayed listener call as thumbs-up.
            findViewById<MaterialButton>(ViewIds.dialog_ratings_submit_feedback)
                ?.setOnClickListener {
                    val feedback = findViewById<EditText>(
                        ViewIds.dialog_ratings_feedback
                    )
                    postRating(
                        root.context,
                        contentType,
                        ratingsType,
                        buildPostRatingModel(
                            ratingsType, modelId, feedback.text.toString(),
                            parameterManager.getLastKnownUserUuid(),
                            RatingStatus.NEGATIVE
                        ),
                        showThankYou
                    )
                    // Disabled right after posting so a second tap does not post again. Editing
                    // the text afterwards fires the watcher, which can enable the button again.
                    findViewById<MaterialButton>(ViewIds.dialog_ratings_submit_feedback)
                        .isEnabled = false
                    postDelayed(
                        {
                            listener?.onRatingsSubmitted()
                        },
                        ANIMATION_DELAY
                    )
                }

            // A preset rating is applied right away and both thumbs are hidden
            when (defaultRating) {
                // performClick runs the thumbs-up listener above, so a preset POSITIVE posts the
                // rating and schedules onRatingsSubmitted while the dialog is still being built.
                // Both thumbs are then hidden so the choice cannot change.
                RatingStatus.POSITIVE -> {
                    findViewById<ImageView>(ViewIds.dialog_ratings_thumbs_up)?.performClick()
                    findViewById<ImageView>(ViewIds.dialog_ratings_thumbs_up)?.visibility = View.GONE
                    findViewById<ImageView>(ViewIds.dialog_ratings_thumbs_down)?.visibility = View.GONE
                }
                // A preset NEGATIVE only opens the feedback area through the thumbs-down listener.
                // Nothing is posted until the user types text and presses submit.
                RatingStatus.NEGATIVE -> {
                    findViewById<ImageView>(ViewIds.dialog_ratings_thumbs_down)?.performClick()
                    findViewById<ImageView>(ViewIds.dialog_ratings_thumbs_up)?.visibility = View.GONE
                    findViewById<ImageView>(ViewIds.dialog_ratings_thumbs_down)?.visibility = View.GONE
                }
                else -> {

                }
            }

        }
        // The builder still needs create() and show() from the caller. The click handlers keep
        // references to root, the listener and this instance for as long as the view lives.
        return ratingsDialog
    }
}
