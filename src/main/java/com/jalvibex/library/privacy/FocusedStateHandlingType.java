/*
 * Classifies a view for focus handling: any view in a secure container is EditContainer, an
 * EditText is PasswordEdit or GeneralEdit depending on its input type, and any other view is None.
 */
package com.jalvibex.library.privacy;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.jalvibex.library.util.NumberUtils;

enum FocusedStateHandlingType {
    None,
    GeneralEdit,
    PasswordEdit,
    EditContainer;

    static FocusedStateHandlingType get(View view, boolean isInSecureContainer) {
        FocusedStateHandlingType value = None;

        // The secure-container flag takes precedence over the view's own type.
        if (isInSecureContainer) {
            value = EditContainer;
        } else {
            if (view instanceof EditText) {
                final EditText editText = (EditText) view;
                // Masking keeps only the class and variation bits, so flags such as
                // TYPE_TEXT_FLAG_NO_SUGGESTIONS added to a password type still compare equal and
                // give PasswordEdit.
                final int classAndVariation = editText.getInputType() & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
                value = classAndVariation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD) // 128
                        || classAndVariation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) // 144
                        || classAndVariation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) // 224
                        || classAndVariation == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD)  // 16 // TODO: think how to handle numeric passwords
                        ? PasswordEdit
                        : GeneralEdit;
            }
        }

        return value;
    }
}
