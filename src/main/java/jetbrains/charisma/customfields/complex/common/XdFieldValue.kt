/*
 * A value entity stores only its name. Its fields, presentation, access check and per-issue lookup
 * are all resolved on each access through the subclass's custom field prototype and project set.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.xdRequiredStringProp

/**
 * Base entity for a named value of a custom field, resolved to [XdField]s
 * of the field's bundles in the given projects.
 */
abstract class XdFieldValue(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdFieldValue>("FieldValue", LegacyStoreContainer)

    abstract val customField: XdCustomFieldPrototype
    abstract val projects: XdQuery<XdProject>

    var name: String by xdRequiredStringProp()

    /**
     * Recomputed on every read; nothing is cached.
     */
    val fields: XdQuery<XdField>
        get() = customField.getFields(projects, name)

    /**
     * Falls back to the stored name when no bundle element matches it.
     */
    val presentation: String
        get() = fields.firstOrNull()?.presentation ?: name

    /**
     * A removed value is never updatable. Otherwise, any one bundle in the projects that grants
     * UPDATE to the user is enough.
     */
    fun isUpdateAccessible(user: XdUser = xdLoggedInUser): Boolean {
        if (isRemoved) {
            return false
        }
        return customField.getBundles(projects).asIterable().any { it.isAccessible(Operation.UPDATE, user) }
    }

    /**
     * Returns null when the issue's project has no bundle field for this prototype, when its
     * bundle is null, or when no element has this name.
     */
    fun getValueForIssue(issue: XdIssue): XdField? {
        return (customField.getProjectCustomField(issue.project) as? XdBundleProjectCustomField)
                ?.bundle?.findElement(name)
    }
}
