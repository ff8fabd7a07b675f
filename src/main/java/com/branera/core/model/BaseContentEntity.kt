package com.branera.core.model

import q.b.a.b

/**
 * All members are nullable and mutable, so implementers may leave any of them unset.
 */
interface BaseContentEntity {

    var id: String?

    var title: String?

    var subTitle: String?

    var description: String?

    var createdAt: b?

    var updatedAt: b?

    var deletedAt: b?

}
