package content.detail

import android.content.Context
import com.branera.branera.model.Content

/** Interface holding methods that might be used to
  * show additional details about a Content element.
  */
interface ContentDetailShower
{
  /** Shows additional detail about the given content.
    *
    * @param context The context within which the
    *                presentation will take place.
    * @param content The content for which detail
    *                will be presented.
    */
  fun showDetail(context: Context?, content: Content?)
}
