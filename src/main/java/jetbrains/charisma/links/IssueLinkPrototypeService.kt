package jetbrains.charisma.links

import jetbrains.exodus.query.LinkNotNull
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList
import org.springframework.stereotype.Service

/**
 * Work on the links of issues by link type.
 */
@Service("issueLinkPrototypeService")
class IssueLinkPrototypeService {
    /** Removes the links of the type from every issue, in both directions. */
    fun clearIssueLinks(prototype: XdIssueLinkPrototype) {
        listOf(prototype.getAssociationName(true), prototype.getAssociationName(false)).distinct().forEach { name ->
            XdIssue.query(LinkNotNull(name)).toList().forEach { it.entity.deleteLinks(name) }
        }
    }
}
