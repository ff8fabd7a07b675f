/*
 * Declares how to show short user messages by text key, as a toast or a snackbar.
 */
package app.dialog

import android.widget.Toast
import com.branera.core.model.keyword.Key

interface GrowlHost {
  fun growlToast(key: Key, length: Int = Toast.LENGTH_SHORT)

  fun growlSnackbar(key: Key, length: Int = -1)
}
