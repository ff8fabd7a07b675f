/*
 * Maps a parameter code to a CoreParameter by searching this module's types before the core ones.
 */
package com.branera.branera.model.param

import com.branera.core.model.CoreParameter
import com.branera.core.model.param.ParameterConverter
import com.branera.core.model.param.ParameterType

class LAParameterConverter : ParameterConverter {
    private fun getCoreParameterType(
        code: String
    ): CoreParameter = ParameterType.values()
        .firstOrNull { it.code.equals(code, ignoreCase = true) } ?: ParameterType.UnknownParameter

    /**
     * Matching ignores case; an LAParameterType wins over a core ParameterType with the same code,
     * and a code matching neither becomes UnknownParameter.
     */
    override fun getFromCode(
        code: String
    ): CoreParameter = LAParameterType.values()
        .firstOrNull { it.code.equals(code, ignoreCase = true) } ?: getCoreParameterType(code)
}
