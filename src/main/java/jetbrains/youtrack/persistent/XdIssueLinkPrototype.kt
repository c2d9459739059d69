/*
 * Defines the persisted issue link type: its names, its optional localized names, its direction
 * and aggregation flags, and the association names under which linked issues are stored. The
 * companion's new() gives each type a fresh id and derives its two association names from that id.
 * link, unlink and getLinkedIssues read and write those associations on issue entities.
 * beforeFlush runs on save and either normalizes and validates the names or throws
 * ConstraintsValidationException. destructor throws for the two read-only types, which also blocks
 * remove().
 */
package jetbrains.youtrack.persistent

import com.jetbrains.teamsys.dnq.association.AssociationSemantics
import com.jetbrains.teamsys.dnq.association.DirectedAssociationSemantics
import com.jetbrains.teamsys.dnq.association.UndirectedAssociationSemantics
import java.util.Locale
import jetbrains.charisma.exception.BadCharsException
import jetbrains.charisma.exception.BadNameException
import jetbrains.charisma.exception.Constraints
import jetbrains.charisma.keyword.predefinedFieldService
import jetbrains.charisma.links.whereHasLinks
import jetbrains.charisma.persistent.link.DirectedLink
import jetbrains.charisma.persistent.link.LinkDirection
import jetbrains.charisma.persistent.link.SuppliedIssueLink
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.DataIntegrityViolationException
import jetbrains.exodus.database.exceptions.SimplePropertyValidationException
import jetbrains.exodus.database.exceptions.UserConstraintValidationException
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.l10n.localizationService
import jetbrains.youtrack.core.annotations.Access
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiProperty
import jetbrains.youtrack.core.annotations.ApiPropertyAccess
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.l10n.ILocalizer
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.XdNaturalWrapper
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.size
import kotlinx.dnq.query.toList
import kotlinx.dnq.util.dbName
import kotlinx.dnq.util.getOldValue
import kotlinx.dnq.util.hasChanges
import kotlinx.dnq.xdRequiredLongProp
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp
import mu.KLoggable

@ApiClass
@ApiDoc("Represents an issue link type.")
class XdIssueLinkPrototype(entity: Entity) : XdAbstractIssueLinkPrototype(entity) {

    /**
     * Entity type for link types stored in LegacyStoreContainer, which also wraps raw entities as
     * XdIssueLinkPrototype through naturalWrap.
     */
    companion object : XdNaturalEntityType<XdIssueLinkPrototype>(entityType = "IssueLinkPrototype", storeContainer = LegacyStoreContainer), XdNaturalWrapper, KLoggable {
        override val logger = logger()

        /**
         * Building blocks of the association names: the prefix, then the id, then the direction
         * suffix.
         */
        const val ISSUE_LINK = "\$l"
        const val SOURCE_TO_TARGET = "s"
        const val TARGET_TO_SOURCE = "t"
        /**
         * The only character that beforeFlush rejects in outward and inward names.
         */
        private const val RESTRICTED_CHARS = ":"

        /**
         * The id and both association names are set before init runs, so init can read them. For
         * example, id 7 gives "$l7t" for target-to-source and "$l7s" for source-to-target.
         */
        override fun new(init: XdIssueLinkPrototype.() -> Unit) = super.new {
            id = xdApplicationMetaData.nextLinkId
            targetToSourceAssociationName = "$ISSUE_LINK$id$TARGET_TO_SOURCE"
            sourceToTargetAssociationName = "$ISSUE_LINK$id$SOURCE_TO_TARGET"
            init()
        }

        /**
         * The argument is trimmed to match the trimmed names that beforeFlush stores. Returns null
         * when no type has that name.
         */
        fun find(name: String) = XdIssueLinkPrototype.filter { it.name eq name.trim() }.firstOrNull()

        override fun naturalWrap(entity: Entity) = XdIssueLinkPrototype(entity)
    }

    @ApiProperty(
        access = [ApiPropertyAccess(
            scope = ApiScope.PLUGIN,
            access = Access.RW
        )]
    )
    /**
     * beforeFlush trims this before saving, so leading and trailing spaces never reach the store.
     */
    var name by xdRequiredStringProp(unique = true)

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW)])
    var localizedName by xdStringProp()

    /**
     * Falls back to the raw name when no localized name is set.
     */
    override val namePresentation: String
        get() = localizedName ?: name

    /**
     * Assigned once in new() from the application-wide link id counter. Both association names
     * embed it.
     */
    var id by xdRequiredLongProp(unique = true)

    /**
     * True when the name equals the default-locale name of any supplied link. Only these types get
     * their localized names validated in beforeFlush.
     */
    val isTranslatable: Boolean
        get() {
            val names = SuppliedIssueLink.values().map { it.getName(ILocalizer.DEFAULT_LOCALE) }
            return names.contains(name)
        }

    // Built-in link types that may be neither renamed nor deleted
    val isReadOnly: Boolean
        get() = isReadOnlyName(name)

    /**
     * A null name counts as not read-only.
     */
    private fun isReadOnlyName(name: String?) = name == "Duplicate" || name == "Subtask"

    /**
     * Counts the issues that have a link of this type in either direction.
     */
    val usagesCount: Int
        get() = XdIssue.all().whereHasLinks(getDirectedLink(LinkDirection.BOTH)).size()

    override fun destructor() {
        // The check runs before super.destructor, so a read-only type is never deleted.
        if (isReadOnly) {
            val deleteMessage = localizer.localizedMsg("IssueLinkPrototype.Can_t_delete_{link_name}", name)
            throw ConstraintsValidationException(
                object : DataIntegrityViolationException(deleteMessage, deleteMessage, entity) {
                }
            )
        }
        super.destructor()
    }

    override fun beforeFlush() {
        super.beforeFlush()

        name = name.trim()
        // Reading the old value makes a renamed read-only type still count as read-only on this
        // flush.
        val oldName = if (hasChanges(XdIssueLinkPrototype::name)) getOldValue(XdIssueLinkPrototype::name) else name
        // New entities are skipped, so a type may be created with a read-only name.
        if (isReadOnlyName(oldName) && !isNew) {
            var e: DataIntegrityViolationException? = null
            val message = "Can't rename or change direction type of " + getOldValue(XdIssueLinkPrototype::name)
            // When direction or aggregation changed and the name also changed, the name check
            // below replaces this exception. Only one exception is thrown.
            if (hasChanges(XdIssueLinkPrototype::directed) || hasChanges(XdIssueLinkPrototype::aggregation)) {
                e = object : DataIntegrityViolationException(message, message, entity) {
                }
            }
            if (hasChanges(XdIssueLinkPrototype::name)) {
                e = SimplePropertyValidationException(message, message, entity as TransientEntity, "name")
            }
            if (e != null) {
                throw ConstraintsValidationException(e)
            }
        }
        val displayPropertyName = localizer.localizedMsg("IssueLinkPrototype.name")
        // Names consisting only of dots are rejected after trimming.
        if (name == ".." || name == ".") {
            throw ConstraintsValidationException(BadNameException(
                entity as TransientEntity,
                XdIssueLinkPrototype::name.dbName,
                displayPropertyName,
                "..", "."
            ))
        }
        // Both names are trimmed before the character and predefined-field checks, so those checks
        // see the stored values.
        sourceToTarget = sourceToTarget.trim()
        targetToSource = targetToSource?.trim()
        val displayPropertyName1 = localizer.localizedMsg("IssueLinkPrototype.Outward_name")
        if (!Constraints.nameContainsNoBadChars(sourceToTarget, RESTRICTED_CHARS)) {
            throw ConstraintsValidationException(
                BadCharsException(entity as TransientEntity, XdIssueLinkPrototype::sourceToTarget.dbName,
                    displayPropertyName1, RESTRICTED_CHARS)
            )
        }
        val displayPropertyName2 = localizer.localizedMsg("IssueLinkPrototype.Inward_name")
        if (targetToSource != null && !Constraints.nameContainsNoBadChars(targetToSource!!, RESTRICTED_CHARS)) {
            throw ConstraintsValidationException(
                BadCharsException(entity as TransientEntity, XdIssueLinkPrototype::targetToSource.dbName,
                    displayPropertyName2, RESTRICTED_CHARS)
            )
        }
        // A null inward name passes this check, which returns early, and is then rejected just
        // below.
        checkNameIsNotPredefinedFieldName(localizer.localizedMsg("IssueLinkPrototype.Outward_name"), sourceToTarget)
        checkNameIsNotPredefinedFieldName(localizer.localizedMsg("IssueLinkPrototype.Inward_name"), targetToSource)
        if (targetToSource == null) {
            throw ConstraintsValidationException(
                UserConstraintValidationException(
                    localizer.localizedMsg("Errors.Outward_and_inward_names_are_both_required"), entity)
            )
        }
        // Localized names, and the uniqueness of the type name, are checked only when the current
        // locale is not the default one.
        if (!localizationService.isDefaultLocale) {
            if (isTranslatable) {
                localizedSourceToTarget = localizedSourceToTarget?.trim()
                localizedTargetToSource = localizedTargetToSource?.trim()
                val displayPropertyNameOut = localizer.localizedMsg("IssueLinkPrototype.Outward_name")
                if (localizedSourceToTarget != null && !Constraints.nameContainsNoBadChars(localizedSourceToTarget!!, RESTRICTED_CHARS)) {
                    throw ConstraintsValidationException(
                        BadCharsException(entity as TransientEntity, XdIssueLinkPrototype::localizedSourceToTarget.dbName,
                            displayPropertyNameOut, RESTRICTED_CHARS)
                    )
                }
                val displayPropertyNameIn = localizer.localizedMsg("IssueLinkPrototype.Inward_name")
                if (localizedTargetToSource != null && !Constraints.nameContainsNoBadChars(localizedTargetToSource!!, RESTRICTED_CHARS)) {
                    throw ConstraintsValidationException(
                        BadCharsException(entity as TransientEntity, XdIssueLinkPrototype::localizedTargetToSource.dbName,
                            displayPropertyNameIn, RESTRICTED_CHARS)
                    )
                }
                checkNameIsNotPredefinedFieldName(localizer.localizedMsg("IssueLinkPrototype.Outward_name"), localizedSourceToTarget)
                checkNameIsNotPredefinedFieldName(localizer.localizedMsg("IssueLinkPrototype.Inward_name"), localizedTargetToSource)

                localizedName = localizedName?.trim()
                // A directed type needs a non-empty inward presentation name in a non-default
                // locale.
                if (directed && targetToSourcePresentation.isNullOrEmpty()) {
                    throw ConstraintsValidationException(
                        UserConstraintValidationException(
                            localizer.localizedMsg("IssueLinkPrototype.Outward_name_is_required"), entity)
                    )
                }
            }
            checkNameIsUnique()
        }

        // The comparison ignores case, so "Blocks" against "blocks" is rejected for directed
        // types.
        if (directed && sourceToTargetPresentation.equals(targetToSourcePresentation, true)) {
            throw ConstraintsValidationException(
                UserConstraintValidationException(
                    localizer.localizedMsg("IssueLinkPrototype.inward_and_outward_names_should_be_different_for_directed_links"), entity)
            )
        }

        // Runs last, after every name has been trimmed, so the comparison uses the stored form.
        checkInwardAndOutwardNamesAreUnique()
    }

    private fun checkInwardAndOutwardNamesAreUnique() {
        // Other types are loaded once and reused for both the outward and the inward comparison.
        val otherLinkPrototypes = XdIssueLinkPrototype.all().exclude(this).toList()
        // Both the raw name and the presentation name of each other type are collected in lower
        // case. A clash with either one rejects this type. For example, another type's raw
        // "relates to" blocks "Relates To" here.
        val sourceToTargetNames = otherLinkPrototypes
            .flatMap {
                listOf(
                    it.sourceToTarget.lowercase(Locale.getDefault()),
                    it.sourceToTargetPresentation.lowercase()
                )
            }
            .distinct()
        if (sourceToTargetNames.contains(sourceToTargetPresentation.lowercase()) ||
            sourceToTargetNames.contains(sourceToTarget.lowercase())
        ) {
            logger.error("Found duplication of outward link names: \"$sourceToTarget\" in link type $entityId")
            throw ConstraintsValidationException(
                UserConstraintValidationException(
                    localizer.localizedMsg("IssueLinkPrototype.Outward_name_should_be_unique"), entity)
            )
        }
        // Inward names are compared only for directed types. Other types' inward names are read
        // with !!, matching beforeFlush's rule that rejects a null inward name on save.
        if (directed) {
            val targetToSourceNames = otherLinkPrototypes
                .flatMap {
                    listOf(
                        it.targetToSource!!.lowercase(Locale.getDefault()),
                        it.targetToSourcePresentation!!.lowercase()
                    )
                }
                .distinct()
            if (targetToSourceNames.contains(targetToSourcePresentation?.lowercase()) ||
                targetToSourceNames.contains(targetToSource?.lowercase())
            ) {
                logger.error("Found duplication of inward link names: \"$targetToSourceNames\" in link type $entityId")
                throw ConstraintsValidationException(
                    UserConstraintValidationException(
                        localizer.localizedMsg("IssueLinkPrototype.Inward_name_should_be_unique"), entity)
                )
            }
        }
    }

    /**
     * The name parameter is only the label placed before the offending value in the error message.
     */
    private fun checkNameIsNotPredefinedFieldName(name: String, toCheck: String?) {
        if (toCheck == null) {
            return
        }
        if (predefinedFieldService.isPredefinedFieldName(toCheck)) {
            throw ConstraintsValidationException(
                UserConstraintValidationException(
                    name + ": " + toCheck +
                        localizer.localizedMsg("IssueLinkPrototype._is_already_used_as_predefined_field_name"),
                    entity
                )
            )
        }
    }

    /**
     * Compares the raw and presentation names of this type against both forms of every other type,
     * ignoring case.
     */
    private fun checkNameIsUnique() {
        val names = (XdIssueLinkPrototype.all().exclude(this)).asIterable().flatMap {
            setOf(it.name.lowercase(), it.namePresentation.lowercase())
        }
        if (names.contains(name.lowercase()) || names.contains(namePresentation.lowercase())) {
            throw ConstraintsValidationException(
                UserConstraintValidationException(
                    localizer.localizedMsg("IssueLinkPrototype.Issue_link_name_must_be_unique_{0}", name),
                    entity
                )
            )
        }
    }

    /**
     * Undirected types have a single role name, so outward is ignored for them. A directed type
     * without an inward name yields an empty string.
     */
    fun getRoleNameInDefaultLocale(outward: Boolean) =
        if (outward || !directed) {
            sourceToTarget
        } else {
            targetToSource ?: ""
        }

    fun link(source: XdIssue, target: XdIssue) {
        var realSource: XdIssue = source
        var realTarget: XdIssue = target

        // Linking an issue to itself does nothing.
        if (realSource == realTarget) return
        if (!directed) {
            // Undirected links are always stored from the issue with the lower entity id
            if (realSource.entityId > realTarget.entityId) {
                realSource = target

                realTarget = source
            }

            // Returns early when realTarget already appears in realSource's target-to-source
            // association.
            if (AssociationSemantics.getToMany(realSource.entity, targetToSourceAssociationName).asSequence().any { it == realTarget.entity }) {
                return
            }
        } else if (aggregation) {
            // An aggregated issue has a single parent, so detach it from the previous ones
            val parents = AssociationSemantics.getToMany(target.entity, targetToSourceAssociationName)

            // Removes the target from each current parent's outward association. The clear below
            // then empties the target's inward side, so the target ends with only the new parent.
            for (parent in parents) {
                DirectedAssociationSemantics.removeToMany(parent, sourceToTargetAssociationName, realTarget.entity)
            }

            DirectedAssociationSemantics.clearToMany(realTarget.entity, targetToSourceAssociationName)
        }

        // Writes both sides at once: the target under the source's outward association and the
        // source under the target's inward association.
        UndirectedAssociationSemantics.createManyToMany(realSource.entity, sourceToTargetAssociationName,
            targetToSourceAssociationName, realTarget.entity)
    }

    /**
     * Removes the link stored from source to target.
     */
    fun unlink(source: XdIssue, target: XdIssue) {
        UndirectedAssociationSemantics.removeManyToMany(source.entity, sourceToTargetAssociationName,
            targetToSourceAssociationName, target.entity)

        // Undirected links are stored from the issue with the lower entity id, so the reverse pair
        // is removed as well to cover either order.
        if (!directed) {
            UndirectedAssociationSemantics.removeManyToMany(target.entity, sourceToTargetAssociationName,
                targetToSourceAssociationName, source.entity)
        }
    }

    /**
     * Follows the association that getAssociationName picks for the direction. The default,
     * outward = true, gives the issues this one points to.
     */
    fun getLinkedIssues(issue: XdIssue, outward: Boolean = true): XdQuery<XdIssue> {
        return issue.entity.getLinks(getAssociationName(outward)).asQuery(XdIssue)
    }

    /**
     * The removal record is created before delete. delete runs destructor, which throws for
     * read-only types.
     */
    fun remove() {
        XdRemovedIssueLinkPrototype.new(this)
        delete()
    }

    /**
     * Wraps this type with a direction. usagesCount uses LinkDirection.BOTH to count links either
     * way.
     */
    fun getDirectedLink(direction: LinkDirection): DirectedLink {
        return DirectedLink(this, direction)
    }
}
