/*
 * One subtitle cue with text, start and end times, parent id and order; every field has a default,
 * so it can be built empty.
 */
package com.branera.core.model.video

data class VideoSubtitle(
    var id: String = "",
    var originalTimestamp : String = "",
    var timestampStart: Double = 0.0,
    var timestampEnd : Double = 0.0,
    var text : String = "",
    var parentId : String = "",
    var subtitleOrder : Int = 0
) {

}
