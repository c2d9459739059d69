/*
 * A project is an issue folder whose issues are its child entities and whose short name prefixes
 * the ids of its issues and articles. Lookup by key asks an optional resolver bean first and only
 * then queries the short name. Access checks go to the user's permission check scoped to this
 * project. Pinning is per user and lives in separate XdProjectPin entities, which isPinned reads
 * and setPinned writes through an imported extension.
 */
package jetbrains.youtrack.core.persistent.issue

import jetbrains.exodus.entitystore.Entity
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.ProjectShortNameResolver
import jetbrains.youtrack.core.persistent.XdOrganization
import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.persistent.setPinned
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.and
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import kotlinx.dnq.query.queryOf
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdChildren0_N
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdLongProp
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp

/**
 * A project: it owns its issues and articles, and its short name is the prefix of their ids.
 */
class XdProject(entity: Entity) : XdIssueFolder(entity) {
    /**
     * findByKey falls back to an exact shortName query both when the resolver bean is absent and
     * when it returns null.
     */
    companion object : XdNaturalEntityType<XdProject>("Project", LegacyStoreContainer) {
        /** The project with the short name, current or former. */
        fun findByKey(key: String): XdProject? =
                (ServiceLocator.getOptionalBean("projectShortNameResolver") as ProjectShortNameResolver?)?.resolveByShortName(key)
                        ?: query(XdProject::shortName eq key).firstOrNull()
    }

    var name by xdRequiredStringProp(trimmed = true)
    /**
     * Issue and article ids are built from this value on every read, so renaming a project changes
     * every readable id of its documents.
     */
    var shortName by xdRequiredStringProp(unique = true, trimmed = true)
    var description by xdStringProp()
    var leader: XdUser by xdLink1(XdUser)
    var createdBy: XdUser? by xdLink0_1(XdUser)
    var organization: XdOrganization? by xdLink0_1(XdOrganization::projects)
    var archived by xdBooleanProp()
    var template by xdBooleanProp()
    var isDemo by xdBooleanProp()
    var fieldsSorted by xdBooleanProp()
    var lastUsedIssueNumber by xdLongProp()
    var defaultVisibilityGroup: XdUserGroup? by xdLink0_1(XdUserGroup, onTargetDelete = OnDeletePolicy.CLEAR)
    val relevantVisibilityGroups by xdLink0_N(XdUserGroup, onTargetDelete = OnDeletePolicy.CLEAR)

    /**
     * Paired with XdIssue::project, so setting an issue's project moves it from one project's
     * query to the other's.
     */
    val issues: XdMutableQuery<XdIssue> by xdChildren0_N(XdIssue::project)

    /** The top-level articles of the project. */
    val articles: XdQuery<XdArticle>
        get() = XdArticle.query((XdArticle::project eq this) and (XdArticle::parentArticle eq null))

    val displayName: String get() = name

    /**
     * A project folder draws its issues from itself alone, as a one-element query.
     */
    override val queryProjects: XdQuery<XdProject>
        get() = XdProject.queryOf(this)

    override fun isAccessible(operation: Operation, user: XdUser): Boolean =
            user.hasPermission(entityType = XdProject.entityType, operation = operation, project = this)

    /**
     * With no pin entity for this user and project, the answer is false; if several exist, only
     * the first one found counts.
     */
    override fun isPinned(user: XdUser): Boolean =
            XdProjectPin.query((XdProjectPin::project eq this) and (XdProjectPin::user eq user)).firstOrNull()?.pinned ?: false

    /**
     * The arguments come in the opposite order, so this resolves to the imported extension
     * setPinned(pinned, user), not to this member.
     */
    override fun setPinned(user: XdUser, pinned: Boolean) = setPinned(pinned, user)
}
