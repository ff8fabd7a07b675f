/*
 * Supplies UserCertificateViewHolder rows to the entity list, keyed by certificate id. Every
 * holder inflates the shared skill row layout, and each position's item is bound through
 * updateWithEntity.
 */
package app.profile.certificates

import app.mobile.common.ui.viewholder.updateWithEntity
import adapter.list.EntityAdapter
import android.view.LayoutInflater
import android.view.ViewGroup
import com.branera.branera.R
import com.branera.core.model.profile.certificates.UserCertificate

class UserCertificatesAdapter : EntityAdapter<UserCertificate, UserCertificateViewHolder, String>() {
    /**
     * Ids are Strings, and a null entity or a null id yields a null key.
     */
    override fun getIdFrom(entity: UserCertificate?) = entity?.id

    override fun constructViewHolder(parent: ViewGroup, viewType: Int): UserCertificateViewHolder =
        UserCertificateViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.viewholder_user_skill, parent, false))

    override fun onBindViewHolder(viewHolder: UserCertificateViewHolder, position: Int) {
        viewHolder.updateWithEntity(getItemAt(position), 0, 0)
    }
}
