/*
 * A TV dashboard card that inflates its own layout and fills an image view and a title from one
 * Content. The dashboard's list presenter creates and binds these cards.
 */
package dashboard2.tv

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import app.presenter.LayoutView
import com.branera.core.ui.AsyncWebLoadImageView
import com.branera.branera.R
import app.resources.ids.ViewIdConstants
import com.branera.branera.model.Content

class ContentCardView: LayoutView<Content> {

    override val layoutResId: Int
        get() = R.layout.tv_cardview_dashboard


    override fun setupViews() {
        LinearLayout.inflate(context, R.layout.tv_cardview_dashboard, this)
    }


    /**
     * A null content sets the title to null and passes null to the image view; a view missing from
     * the layout makes its step a no-op.
     */
    fun bindContent(content: Content?) {
        (findViewById(ViewIdConstants.tv_cardview_dashboard_image) as AsyncWebLoadImageView?)?.layoutWithCache(content)

        (findViewById(ViewIdConstants.tv_cardview_dashboard_title) as TextView?)?.text = content?.title
    }


    constructor(context: Context): super(context)
}
