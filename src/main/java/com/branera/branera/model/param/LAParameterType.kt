/*
 * Lists this module's stored parameters, each pairing the code used for lookup with the name of
 * its value type.
 */
package com.branera.branera.model.param

import com.branera.core.model.CoreParameter

enum class LAParameterType(
    override val code: String,
    override val valueType: String
) : CoreParameter {

    /**
     * Every code equals its constant's name, and the converter matches codes ignoring case.
     */
    LastSelectedLibraryCategory("LastSelectedLibraryCategory", "StringParameter"),
    HasFullSynced("HasFullSynced", "BooleanParameter"),
    LastTimeFullSynced("LastTimeFullSynced", "DateTimeParameter"),
    ScrollToFirstUnwatchedVideo("ScrollToFirstUnwatchedVideo", "BooleanParameter"),
    DashboardFirstTimeLoad("DashboardFirstTimeLoad", "BooleanParameter"),
    LongPressToDeleteShown("LongPressToDeleteShown", "BooleanParameter");
}
