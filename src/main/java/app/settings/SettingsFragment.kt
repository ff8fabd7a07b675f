package app.settings

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import app.analytics.events.SettingsViewedEvent
import com.branera.core.CoreApplication
import com.branera.core.feedback2.Feedback2Activity
import com.branera.core.model.keyword.Key
import com.branera.core.model.keyword.KeyRes
import com.branera.branera.R
import analytics.event.TrackedEvent
import app.environment.Environment2 as Environment
import app.base.CastFragment
import app.util.AppUtils
import kotlin.text.toIntOrNull
import kotlinx.android.synthetic.main.fragment_settings.*
import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.instance
import org.kodein.di.generic.provider

class SettingsFragment : CastFragment(), SettingsController.SettingsView {

  /**
   * Lazily builds a child container on top of the parent one, adding a provider binding so a
   * lookup constructs a SettingsController with this fragment passed as its view and every other
   * argument resolved from the container.
   */
  override val kodein = Kodein.lazy {
    extend(parentKodein)
    bind<SettingsController>() with provider {
      SettingsController(instance(), instance(), instance(), this@SettingsFragment, instance() )
    }
  }

  /**
   * Resolved from the child container above on first access, so the controller is not created
   * until a lifecycle method or view callback first touches it.
   */
  private val controller:SettingsController  by instance()

  /**
   * Dismissed and cleared in onDestroy so that a dialog still on screen does not outlive the
   * fragment.
   */
  private var legacyDialog: Dialog? = null

  override var fragmentIcon: Int = 0

  /**
   * Analytics follow isHomeEnabled, which is declared as true further down, so this always returns
   * true.
   */
  override fun isAnalyticsEnabled():Boolean  = isHomeEnabled

  override fun getDefaultAnalyticsEvent():TrackedEvent {
    return SettingsViewedEvent()
  }

  /**
   * The storage row is revealed and the spinner filled only while the fragment is attached to an
   * activity. When it is detached, the call does nothing and the row keeps its layout visibility.
   */
  override fun showStorageOptions(storagePreferenceList:List <String >, defaultPosition:Int ) {
    val activity = activity
    if (activity != null) {
      settings_fragment_storage_location_layout?.visibility = View.VISIBLE
      settings_fragment_storage_location_separator?.visibility = View.VISIBLE
      val dataAdapter = ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, storagePreferenceList)
      dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
      settings_fragment_storage_location_spinner?.adapter = dataAdapter
      settings_fragment_storage_location_spinner?.setSelection(defaultPosition)
      // Only the position is passed on, so the controller has to read it against the same list
      // order it gave as storagePreferenceList.
      settings_fragment_storage_location_spinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent:AdapterView <*>?, view:View?, position:Int, id:Long ) {
          controller.onStoragePreferenceSelected(position)
        }

        override fun onNothingSelected(parent:AdapterView <*>?) {

        }
      }
    }
  }

  override val titleResId:Int get() = fragmentTitle

  /**
   * Reuses fragmentTag, which is the simple class name, so analytics and tagging share one string.
   */
  override val screenName:String get() = fragmentTag

  override fun onCreateView(inflater:LayoutInflater, container:ViewGroup?, savedInstanceState:Bundle? ):View? {
    return inflater.inflate(R.layout.fragment_settings, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    hostCallback?.openUrl(screenName)
    // This is checked before any listener is attached, so setting it here triggers no callback.
    settings_fragment_awesome_and_unique.isChecked = true
    // The picture-in-picture flag comes from the host activity's package manager, which is null
    // while the fragment is detached.
    controller.loadSettings(supportsPiPMode= AppUtils.hasPictureInPicture(activity?.packageManager) )
    settings_fragment_awesome_and_unique?.setOnCheckedChangeListener { buttonView, isChecked ->
      // This switch can't be turned off
      settings_fragment_awesome_and_unique.isChecked = true
    }
    // The switch listeners are attached after loadSettings. From then on, any later isChecked
    // change made by setAutoDeleteEnabled, setScrollToFirstUnwatchedEnabled or updateDownloadState
    // fires these listeners and reaches the controller again.
    settings_fragment_delete_video_after_finishing?.setOnCheckedChangeListener { buttonView,isChecked ->
      controller.setAutoDeleteSavedVideo(autoDelete= isChecked)
    }
    settings_fragment_only_download_on_wifi?.setOnCheckedChangeListener { buttonView, isChecked ->
      controller.onOnlyOverWifiChanged(onlyOverWifi= isChecked)
    }
    settings_fragment_auto_scroll?.setOnCheckedChangeListener { buttonView,isChecked ->
      controller.setScrollToFirstUnwatched(scrollToFirstUnwatched= isChecked)
    }
    settings_fragment_report_bug?.setOnClickListener { openFeedbackForm() }

    // Joins the module versions with a comma and a space, adding the separator only once some text
    // is already there. For example, "1.0" and "2.3" become "1.0, 2.3". A null application or an
    // empty list leaves the text empty.
    var modulesVersion= ""
    CoreApplication.application?.getAllVersions()?.forEach{
      if(!modulesVersion.isBlank()){
        modulesVersion +=", "
      }
      modulesVersion+=it
    }
    settings_fragment_app_modules?.text = modulesVersion
    settings_fragment_app_modules?.setOnClickListener {}
    setupSocialLinks()
  }

  private fun setupSocialLinks() {
    settings_fragment_connect_facebook?.setOnClickListener { openFacebook() }
    settings_fragment_connect_linkedin?.setOnClickListener { openLinkedin() }
    settings_fragment_connect_twitter?.setOnClickListener { openTwitter() }
    settings_fragment_connect_youtube?.setOnClickListener { openYoutube() }
  }

  /**
   * Setting isChecked here fires the auto-scroll listener whenever the value actually changes.
   */
  override fun setScrollToFirstUnwatchedEnabled(autoScroll:Boolean  ) {
    settings_fragment_auto_scroll?.isChecked = autoScroll
  }

  override fun setAutoDeleteEnabled(removeFinished:Boolean  ) {
    settings_fragment_delete_video_after_finishing?.isChecked = removeFinished
  }

  override fun showKeyMessage(key:Key  ) {
    growlSnackbar(key)
  }

  override fun closeSettings() {
    activity?.finish()
  }

  /**
   * Reveals the download section. The queue count is stored only as label text, and
   * showRestartPrompt later parses it back from there.
   */
  override fun updateDownloadState(onlyWiFi:Boolean, videosOnQueue:Int ) {
    settings_fragment_storage_settings_title?.visibility = View.VISIBLE
    settings_fragment_only_download_on_wifi_root?.visibility = View.VISIBLE
    settings_fragment_only_download_on_wifi?.isChecked = onlyWiFi
    settings_fragment_items_in_queue_to_download_root?.visibility = View.VISIBLE
    settings_fragment_items_in_queue_to_download_divider?.visibility = View.VISIBLE
    settings_fragment_items_in_queue_to_download?.text = videosOnQueue.toString()
  }

  override fun showUpgradePrompt(){
    settings_fragment_storage_overview?.visibility = View.VISIBLE
    settings_fragment_storage_overview?.refreshStats()
  }

  @SuppressLint("MissingSuperCall")
  override fun onDestroy() {
    // The dialog is dismissed only when it is showing, and the reference is dropped in either
    // case.
    if (legacyDialog != null && legacyDialog!!.isShowing) {
      legacyDialog!!.dismiss()
    }
    legacyDialog = null
    super.onDestroy()
  }

  override val fragmentTag = SettingsFragment::class.java.simpleName

  override fun showRestartPrompt() {
    val activity = context
    if (activity != null) {
      // A missing label or non-numeric text counts as 0, which skips the dialog.
      val videosOnQueue = settings_fragment_items_in_queue_to_download?.text?.toString()?.toIntOrNull() ?: 0
      // With videos queued, for example 3, the plural message is chosen and formatted with 3.
      // Continue lets the controller refresh. Cancel re-checks the Wi-Fi switch, and that change
      // fires its listener, so the controller receives onOnlyOverWifiChanged(true).
      if (videosOnQueue > 0) {
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(
          activity.resources.getQuantityString(
            R.plurals.settings_download_via_wifi_disable,
            videosOnQueue,
            videosOnQueue
          )
        )
        builder.setPositiveButton(R.string.dialog_option_continue, { _, _ ->
          controller.refreshView()
        })
        builder.setNegativeButton(android.R.string.cancel, { dialogInterface, _ ->
          settings_fragment_only_download_on_wifi?.isChecked = true
          dialogInterface.dismiss()
        })
        showDialog(builder)
      } else {
        // With an empty queue, or no context on the outer branch, the view is refreshed at once
        // without asking.
        controller.refreshView()
      }
    } else {
      controller.refreshView()
    }
  }

  private fun openFacebook() {
    // Falls back to the URL built without a context when the first one can't be opened
    if (!launchIntent(intent = Intent(Intent.ACTION_VIEW, Uri.parse(controller.getFacebookUrl(context))))) {
      // Both attempts go through launchIntent, so when neither URL can be opened the error toast
      // is shown twice.
      launchIntent(intent = Intent(Intent.ACTION_VIEW, Uri.parse(controller.getFacebookUrl(null))))
    }
  }

  private fun openLinkedin() {
    launchIntent(intent = Intent(Intent.ACTION_VIEW, Uri.parse(controller.getLinkedinUrl())))
  }

  private fun openTwitter() {
    launchIntent(intent = Intent(Intent.ACTION_VIEW, Uri.parse(controller.getTwitterUrl())))
  }

  private fun openYoutube() {
    launchIntent(intent = Intent(Intent.ACTION_VIEW, Uri.parse(controller.getYoutubeUrl())))
  }

  private fun openFeedbackForm() {
    val activity = activity
    if (activity != null) {
      startActivity(Feedback2Activity.newInstance(activity))
    }
  }

  /**
   * Catches any exception thrown by startActivity, such as no installed app handling the URL. It
   * then shows the error toast and returns false. Only openFacebook checks the result.
   */
  private fun launchIntent(intent: Intent): Boolean {
    return try {
      startActivity(intent)
      true
    } catch (e: Exception) {
      growlToast(KeyRes(R.string.settings_play_social_media_error), 1)
      false
    }
  }

  override val isHomeEnabled = true

  override val fragmentTitle: Int = R.string.menu_settings

  /**
   * The developer-options section is made visible even when the fragment is detached, but the
   * spinner is filled only with an activity present. Spinner labels come from each Environment's
   * toString through ArrayAdapter. The caller's onClick receives the selected position and this
   * fragment.
   */
  override fun showPickerDialog(list:List <Environment >, defaultPosition:Int, onClick: (Int, SettingsFragment) -> Unit  ):Unit  {
    settings_fragment_dev_options_title?.visibility = View.VISIBLE
    settings_fragment_dev_options_root?.visibility = View.VISIBLE
    val activity = activity
    if (activity != null) {
      val dataAdapter = ArrayAdapter<Environment>(activity, android.R.layout.simple_spinner_item, list)
      dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
      settings_fragment_dev_environment_spinner?.adapter = dataAdapter
      settings_fragment_dev_environment_spinner?.setSelection(defaultPosition)
      settings_fragment_dev_environment_spinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent:AdapterView <*>?, view:View?, position:Int, id:Long ) {
          onClick(position, this@SettingsFragment)
        }

        override fun onNothingSelected(parent:AdapterView <*>?) {

        }
      }
    }
  }
}
