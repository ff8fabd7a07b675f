/*
 * Holds statistics for a community group from JSON, namely its subscription count.
 */
package com.branera.branera.model.community

import com.fasterxml.jackson.annotation.JsonProperty

data class CommunityGroupStats(@JsonProperty("subscriptionCount")
                               var subscriptionCount: Int? = null)
