/*
 * Contract for models that carry an id, a title and a CoreRatings.
 */
package com.branera.core.model.ratings

interface CoreRatingsEntity {
    var entityId: String?
    var title: String?
    var rating: CoreRatings
}
