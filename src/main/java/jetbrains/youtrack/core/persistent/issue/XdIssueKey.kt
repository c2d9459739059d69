package jetbrains.youtrack.core.persistent.issue

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdLongProp

/**
 * A former key of an issue or article: the project and the number it had there.
 */
class XdIssueKey(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdIssueKey>("IssueKey", LegacyStoreContainer)

    var project: XdProject by xdLink1(XdProject, onTargetDelete = OnDeletePolicy.CASCADE)
    var numberInProject by xdLongProp()
}
