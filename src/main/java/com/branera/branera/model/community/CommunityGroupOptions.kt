/*
 * Holds a community group's settings as read from JSON, tied back to its group by
 * communityGroupId.
 */
package com.branera.branera.model.community

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * The JSON key communityGroupid, with a lowercase id, maps to communityGroupId, and org maps to
 * organization. The fields public and memberCanInvite default to false rather than null.
 */
data class CommunityGroupOptions(@JsonProperty("id")
                                 var id: Int? = null,

                                 @JsonProperty("communityGroupid")
                                 var communityGroupId: Int? = null,

                                 @JsonProperty("public")
                                 var `public`: Boolean = false,

                                 @JsonProperty("org")
                                 var organization: String? = null,

                                 @JsonProperty("memberCanInvite")
                                 var memberCanInvite: Boolean = false,

                                 @JsonProperty("laCourseId")
                                 var laCourseId: Int? = null)
