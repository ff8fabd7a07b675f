package com.branera.branera.migration

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.AttributeSet
import com.google.android.material.button.MaterialButton
import com.branera.branera.R

/**
 * ACGRedirectButton
 *
 * This is a Button that launches the migration target app, or navigates to its
 * entry at the google play store if the app is not installed.
 *
 */
class ACGRedirectButton @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : MaterialButton(context, attrs, defStyleAttr) {

  /**
   * Stays false until the installed check in init sets it.
   */
  private var acgAppExists = false

  init {
    initialize(context)
  }



  // -------------- //
  // Configuration
  //
  // Update the Button text depending on whether the app
  // is installed.
  // -------------- //
  private fun setAcgAppExists(value: Boolean) {
    // Text and flag always change together, so the label matches what a click will do.
    setText(if (value) R.string.migration_go_to_acg_app else R.string.migration_get_acg_app)
    acgAppExists = value
  }

  // -------------- //
  // Click Events
  // -------------- //

  /** onRedirectClicked
   *
   * Depending on whether the app exists, launch it or
   * take the user to google play.
   */
  private fun onRedirectClicked() {
    if (acgAppExists) launchAcgApp() else openPlayStore()
  }

  /** launchAcgApp
   *
   * Launch the app directly using an intent. If launching
   * throws an exception, fall back to the store entry.
   */
  private fun launchAcgApp() {
    try {
      val launchIntent = Intent(Intent.ACTION_MAIN).apply {
        // Targets MainActivity inside that package explicitly. If it cannot be started, the catch
        // falls back to the store.
        component = ComponentName(ACG_PACKAGE_NAME, "$ACG_PACKAGE_NAME.MainActivity")
      }
      context.startActivity(launchIntent)
    }  catch (exception: Exception) {
      openPlayStore()
    }
  }

  /** openPlayStore
   *
   * Open the Google Play app if it is available, else open the
   * web entry of the store.
   */
  private fun openPlayStore() {
    try {
      // The market scheme needs a store app. Without one, ActivityNotFoundException sends the user
      // to the web entry.
      context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$ACG_PACKAGE_NAME")))
    } catch (anfe: ActivityNotFoundException) {
      context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$ACG_PACKAGE_NAME")))
    }
  }

  // -------------- //
  // Setup
  // -------------- //

  /** initialize
   *
   * Check the installed app and set up the click listener.
   */
  private fun initialize(context: Context) {
    setupClickListener(context)
  }

  /** checkAcgApp
   *
   * Use the Android package manager to check whether the
   * app is installed. If it is, acgAppExists will be set to true.
   */
  private fun checkAcgAppInstalled(context: Context) {
    try {
      // Flags 0, since only whether the package exists matters.
      context.packageManager.getPackageInfo(ACG_PACKAGE_NAME, 0)
      setAcgAppExists(true)
    } catch (e: PackageManager.NameNotFoundException) {
      setAcgAppExists(false)
    }
  }

  /** setupClickListener
   *
   * Check whether the app is installed and set up the click listener.
   */
  private fun setupClickListener(context: Context) {
    // The check runs before the listener is set, so the flag is final before any click. It runs
    // once, so a later install does not change this button.
    checkAcgAppInstalled(context)
    setOnClickListener { onRedirectClicked() }
  }


  // -------------- //
  // Constants
  // -------------- //

  companion object {
    private const val ACG_PACKAGE_NAME: String = "com.acloudguru"
  }

}
