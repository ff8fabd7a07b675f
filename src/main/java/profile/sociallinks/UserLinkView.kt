/*
 * A compound row view that inflates the single-link layout into itself and binds one UserLink to
 * it. Assigning userLink shows the link type's name as the hint and the URL as the field text. A
 * text watcher then writes every edit back into that same UserLink object, so whoever holds the
 * object sees the current text. Each child view is looked up by id on every call.
 */
package profile.sociallinks

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import com.branera.branera.R.layout as LayoutRes
import app.dialog.ViewIds
import com.google.android.material.textfield.TextInputLayout
import com.branera.core.model.profile.UserLink

class UserLinkView @JvmOverloads constructor(context: Context,
                                             attrs: AttributeSet? = null,
                                             defStyleAttr : Int = 0
)
    : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Assigning the backing field before setting the text matters. The setText call fires the
     * watcher, which writes the text into the new link, so a null linkUrl ends up as an empty
     * string.
     */
    var userLink: UserLink? = null
        set(value) {
            field = value

            setHint(value?.linkType?.name ?: "")
            setEditTextValue(value?.linkUrl ?: "")
        }

    init {
        initViews()
    }

    private fun setEditTextValue(value: String){
        findViewById<EditText>(ViewIds.content_user_profile_social_link_single_edittexxt)?.apply {
            setText(value)
        }
    }

    private fun getEditTextValue(): String {
        findViewById<EditText>(ViewIds.content_user_profile_social_link_single_edittexxt)?.apply {
            return text?.toString() ?: ""
        }

        return ""
    }

    /**
     * Returns an empty string when the input layout is not found or has no hint.
     */
    private fun getHint(): String{
        findViewById<TextInputLayout>(ViewIds.content_user_profile_social_link_single_inputlayout)?.apply {
            return hint?.toString() ?: ""
        }

        return ""
    }

    private fun setHint(value: String){
        // Skips the update when the hint text is unchanged.
        if (getHint() != value) {
            findViewById<TextInputLayout>(ViewIds.content_user_profile_social_link_single_inputlayout)?.apply {
                setHint(value)
            }
        }
    }

    /**
     * Runs from init, so the row's views exist before userLink is first assigned.
     */
    fun initViews(){
        // Passing this as the root attaches the inflated children directly to this LinearLayout.
        inflate(context, LayoutRes.content_user_profile_social_link_single, this)

        findViewById<EditText>(ViewIds.content_user_profile_social_link_single_edittexxt)?.apply {
            addTextChangedListener(object: TextWatcher{
                override fun afterTextChanged(editable: Editable?) {
                    // Edits made while no link is bound are dropped.
                    userLink?.linkUrl = editable?.toString() ?: ""
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

            })
        }
    }
}
