/*
 * Presents a lab that can only be done on the web. accept makes the whole view clickable, and a
 * click opens the lab's web page, a fixed base address plus the lab id, through an ACTION_VIEW
 * intent.
 */
package app.lab.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import androidx.annotation.LayoutRes
import app.playback.host.InflatingLinearLayout
import com.branera.branera.R
import com.branera.branera.model.ca.Lab

class OnlineOnlyLabView constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : InflatingLinearLayout<Lab>(context, attrs, defStyleAttr) {

    @LayoutRes override val layoutId: Int = R.layout.content_lab_online_only


    override fun accept(entity: Lab?) {
        setOnClickListener {
            // The id comes from the entity captured by the latest accept call, because each call
            // replaces the listener.
            val webHandsOnLabLink = "https://app.training.example/hands-on-labs/" + entity?.id
            val webHandsOnLabIntent = Intent(Intent.ACTION_VIEW, Uri.parse(webHandsOnLabLink))
            context.startActivity(webHandsOnLabIntent)
        }
    }
}
