/*
 * Declares turning a stored code string back into its CoreParameter key.
 */
package com.branera.core.model.param

import com.branera.core.model.CoreParameter

interface ParameterConverter {
    fun getFromCode(code: String) : CoreParameter
}
