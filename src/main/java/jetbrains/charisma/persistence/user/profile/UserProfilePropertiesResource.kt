/*
 * Exposes a user profile's property collection as a REST child-entity sequence. Clients can filter
 * the list by exact key and can address a single property by either its entity id or its key.
 */
package jetbrains.charisma.persistence.user.profile

import javax.ws.rs.QueryParam
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.gaprest.db.resource.XodusChildEntitySequenceResource
import kotlin.reflect.KMutableProperty1

class UserProfilePropertiesResource(
    parent: PropertiesUserProfile,
    property: KMutableProperty1<PropertiesUserProfile, Collection<UserProfileProperty>>,
    meta: MetaData<PropertiesUserProfile, Collection<UserProfileProperty>>
) : XodusChildEntitySequenceResource<PropertiesUserProfile, UserProfileProperty>(
    parent, property, meta, UserProfileProperty::class.java
) {

    /**
     * The query is never passed to the parent, which returns every property. When a query is
     * given, only properties whose key equals it exactly are kept, so an unmatched key yields an
     * empty list.
     */
    override fun filterAll(@QueryParam("query") query: String?) = super.filterAll(null).let { e ->
        if (query == null) e
        else e.filter { it.key == query }
    }

    // Looks the property up by its entity id first, then by its key
    override fun getElementById(id: String): Any {
        // Fetched once so that both the id lookup and the key lookup scan the same result. An id
        // that matches neither raises the not-found error.
        val all = getAll()
        val entity = all.filter { it.id == id }.firstOrNull()
            ?: all.firstOrNull { it.key == id }
            ?: throw elementNotFound(id)
        return getElementResource(entity)
    }
}
