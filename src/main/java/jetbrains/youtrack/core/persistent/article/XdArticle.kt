package jetbrains.youtrack.core.persistent.article

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.XdProjectDocument
import jetbrains.youtrack.core.persistent.issue.XdIssueKey
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.and
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdChildren0_N
import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdLongProp
import kotlinx.dnq.xdMultiParent
import kotlinx.dnq.xdStringProp

/**
 * An article of a project's knowledge base. Articles nest: an article may have a parent article,
 * and is ordered among its siblings by its ordinal.
 */
class XdArticle(entity: Entity) : XdEntity(entity), XdProjectDocument<XdArticle, XdEntity> {
    companion object : XdNaturalEntityType<XdArticle>("Article", LegacyStoreContainer) {
        private const val ID_INFIX = "-A-"

        /** The article with the id, like "ABC-A-12", current or one it had in a former project. */
        fun findByReadableId(id: String): XdArticle? {
            val at = id.lastIndexOf(ID_INFIX)
            if (at <= 0) return null
            val project = XdProject.findByKey(id.substring(0, at)) ?: return null
            val number = id.substring(at + ID_INFIX.length).toLongOrNull() ?: return null
            return query((XdArticle::project eq project) and (XdArticle::numberInProject eq number)).firstOrNull()
                    ?: XdIssueKey.query((XdIssueKey::project eq project) and (XdIssueKey::numberInProject eq number)).firstOrNull()
                            ?.let { key -> XdArticle.filter { it.projectTrace contains key }.firstOrNull() }
        }
    }

    override var project: XdProject by xdLink1(XdProject, onTargetDelete = OnDeletePolicy.CASCADE)
    var numberInProject by xdLongProp()
    var summary by xdStringProp()
    var deleted by xdBooleanProp()
    var ordinal by xdIntProp()
    var parentArticle: XdArticle? by xdMultiParent(XdArticle::childArticles)
    val childArticles: XdMutableQuery<XdArticle> by xdChildren0_N(XdArticle::parentArticle)

    /** The former keys of the article in the projects it was moved from. */
    val projectTrace by xdLink0_N(XdIssueKey, onDelete = OnDeletePolicy.CASCADE, onTargetDelete = OnDeletePolicy.CLEAR)

    override val idReadable: String get() = "${project.shortName}$ID_INFIX$numberInProject"
}
