/*
 * Binds one UserCertificate into a row. It writes the certificate type name, the provider and the
 * formatted date into three text views of a layout whose ids are named after skills.
 */
package app.profile.certificates

import adapter.list.EntityViewHolder
import android.view.View
import android.widget.TextView
import com.branera.branera.R
import app.util.TimeFormat
import com.branera.core.model.profile.certificates.UserCertificate

class UserCertificateViewHolder constructor(itemView: View) : EntityViewHolder<UserCertificate>(itemView) {

    /**
     * The safe calls skip any view missing from the inflated layout instead of throwing.
     */
    override fun updateView(entity: UserCertificate?) {
        itemView.findViewById<TextView>(R.id.viewholder_user_skill_skill_name)?.text = entity?.certificateType?.name
        itemView.findViewById<TextView>(R.id.viewholder_user_skill_level)?.text = entity?.provider
        itemView.findViewById<TextView>(R.id.viewholder_user_skill_level_duration)?.text = TimeFormat.formatJodaToMonthDayYear(entity?.date)
    }
}
