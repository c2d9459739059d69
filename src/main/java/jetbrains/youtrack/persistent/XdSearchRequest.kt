/*
 * Holds one user's search settings as a persistent SearchRequest entity: its owner, saved queries,
 * property visibility, page size and an optional detail level. The companion's new is the intended
 * way to create one. It sets a default of 25 results per page, links the request and the owner to
 * each other, and gives the request a fresh property visibility child. The caller's init block
 * then runs on the finished entity.
 */
package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.watchfolder.XdDetailLevel

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.XdNaturalWrapper
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.xdChild1
import kotlinx.dnq.xdChildren0_N
import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink1

class XdSearchRequest(entity: Entity) : XdEntity(entity) {

    companion object : XdNaturalEntityType<XdSearchRequest>("SearchRequest", LegacyStoreContainer), XdNaturalWrapper {
        override fun naturalWrap(entity: Entity) = XdSearchRequest(entity)

        fun new(owner: XdUser, init: XdSearchRequest.() -> Unit = {}): XdSearchRequest {
            return super.new {
                resultsPerPage = 25
                // link both directions between the user and the new request
                owner.searchRequest = this
                this.owner = owner
                propertyVisibility = XdPropertyVisibility.new()
                // The caller's block runs last, so it can override any default set above, such as
                // resultsPerPage.
                init(this)
            }
        }
    }

    /**
     * With CASCADE, deleting the owning user also deletes this request.
     */
    var owner by xdLink1(XdUser, onTargetDelete = OnDeletePolicy.CASCADE)

    /**
     * The saved queries are owned through their searchRequest link, so they live and die with this
     * request.
     */
    val savedQueries by xdChildren0_N(XdSavedQuery::searchRequest)

    var propertyVisibility by xdChild1(XdPropertyVisibility::searchRequest)

    var resultsPerPage by xdIntProp()

    var detailLevel by xdLink0_1(XdDetailLevel)
}
