package content.detail

import app.dialog.DialogHost
import adapter.list.EntityViewHolder
import adapter.list.ItemClickListener
import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.view.Window
import com.branera.core.model.keyword.KeyRes
import com.branera.branera.R
import com.branera.branera.model.Content
import androidx.appcompat.app.AlertDialog
import kotlin.math.roundToInt

/** Class to launch the Content Detail Dialog when invoked via showDetail function.
  *
  * @property dialogPresenter A DialogHost implementation which will actually
  *                           show the dialog.
  * @property itemClicked The ItemClickListener implementation which will be invoked if the user
  *                       clicks on the "Go to Course" button in the dialog.
  */
class ContentDetailLauncher(
  private val dialogPresenter: DialogHost?,
  private val itemClicked: ItemClickListener<Content>?) : ContentDetailShower
{
  companion object
  {
    // Fraction of the screen width and height taken up by the dialog.
    private const val DIALOG_SIZE_PERCENTAGE = 0.85
  }

  override fun showDetail(context: Context?, content: Content?)
  {
    // All three inputs are required. If content or context is null, a snackbar reports the
    // failure; if dialogPresenter is null, nothing happens at all.
    if ((content != null) &&
        (dialogPresenter != null) &&
        (context != null))
    {
      val view = ContentDetailView(context)
      val dialog = AlertDialog.Builder(context)
      dialog.setView(view)
      // Binding, sizing and the click listener are deferred to onShown, which runs once the dialog
      // is shown.
      dialogPresenter.showDialog(dialog, ContentDialogCallback(
        this,
        view,
        content))
    }
    else
    {
      dialogPresenter?.growlSnackbar(
        KeyRes(R.string.content_detail_failed_to_show))
    }
  }

  class ContentDialogCallback(
    val launcher: ContentDetailLauncher,
    val view: ContentDetailView,
    val content: Content): DialogHost.PostShowCallback
  {
    override fun onShown(dialog: AlertDialog?)
    {
      view.bindContent(content)
      dialog?.window?.let()
      {
        window ->
        window.windowManager?.defaultDisplay?.let()
        {
          display ->
          val metrics = DisplayMetrics()
          display.getMetrics(metrics)
          // For example, a 1920 px tall display gives 1920 × 0.85 = 1632 px.
          val windowHeight = (metrics.heightPixels * DIALOG_SIZE_PERCENTAGE).roundToInt()
          val windowWidth = (metrics.widthPixels * DIALOG_SIZE_PERCENTAGE).roundToInt()
          window.setLayout(windowWidth, windowHeight)
          // The root's minimum height matches the window height so the content fills the resized
          // dialog.
          view.setAdjustedHeight(windowHeight)
          // The listener is set only when both the window and the display are available; otherwise
          // the button gets no click handler.
          view.setGotoCourseClickListener(GotoCourseClickListener(window, this))
        }
      }
    }
  }

  class GotoCourseClickListener(
    val window: Window,
    val callback: ContentDialogCallback) : View.OnClickListener
  {
    override fun onClick(view: View)
    {
      callback.launcher.itemClicked?.let()
      {
        handler ->
        handler.itemClicked(callback.content, ItemClickCallback(view, view))
      }
    }

    // updateView is empty, so this holder only carries the clicked view to the handler.
    class ItemClickCallback(val clickedView: View, containerView: View) :
      EntityViewHolder<Content>(containerView)
    {
      override fun updateView(entity: Content?)
      {

      }
    }
  }
}
