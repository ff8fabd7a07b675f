/*
 * Declares the mutable, nullable identity, text and Joda-Time timestamp properties that
 * implementing content types share.
 */
package com.branera.core.model

import org.joda.time.DateTime

interface BaseContentEntity {

    var id: String?

    var title: String?

    var subTitle: String?

    var description: String?

    var createdAt: DateTime?

    var updatedAt: DateTime?

    var deletedAt: DateTime?

}
