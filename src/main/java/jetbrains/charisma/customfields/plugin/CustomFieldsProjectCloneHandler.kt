/*
 * Copies the custom field setup of one project onto another in two passes. The first pass gets or
 * creates the target field for each source prototype, copies the shared settings, and then copies
 * bundle, user or group specific data. The second pass rebuilds visibility conditions. It has to
 * wait until every field exists in the target, because a condition refers to another field. Fields
 * already in the target are updated rather than duplicated.
 */
package jetbrains.charisma.customfields.plugin

import jetbrains.charisma.customfields.complex.common.XdBundleProjectCustomField
import jetbrains.charisma.customfields.complex.common.XdFieldBasedCondition
import jetbrains.charisma.customfields.persistence.XdGroupProjectCustomField
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.charisma.customfields.persistence.fields
import jetbrains.charisma.customfields.predefined.issueAssignee
import jetbrains.charisma.persistent.security.ringTeamApi
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.persistent.ProjectCloneHandler

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.addAll
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.toList

import org.springframework.stereotype.Component

@Component
class CustomFieldsProjectCloneHandler : ProjectCloneHandler {
    override val prerequisites: ProjectCloneHandler.Prerequisites = ProjectCloneHandler.Prerequisites.NONE

    override fun clone(source: XdProject, target: XdProject) {
        source.fields.toList().forEach {
            val sourceTeam = ringTeamApi.getProjectTeam(source)
            val clonedField = it.prototype.findOrCreateProjectCustomField(target)

            clonedField.canBeEmpty = it.canBeEmpty
            clonedField.nullValueText = it.nullValueText
            clonedField.ordinal = it.ordinal
            clonedField.isPrivate = it.isPrivate
            clonedField.readPermissionName = it.readPermissionName
            clonedField.writePermissionName = it.writePermissionName
            clonedField.visibleTo = it.visibleTo
            clonedField.updatableBy = it.updatableBy
            // Other field kinds get only the common settings above; the casts assume the clone has
            // the same subclass as the source field.
            when (it) {
                is XdBundleProjectCustomField -> cloneBundleField(it, clonedField as XdBundleProjectCustomField)
                is XdUserProjectCustomField -> cloneUserField(it, sourceTeam, clonedField as XdUserProjectCustomField)
                is XdGroupProjectCustomField -> cloneGroupField(it, sourceTeam, clonedField as XdGroupProjectCustomField)
            }
        }

        source.fields.toList().filter { it.condition != null }.forEach {
            val clonedField = it.prototype.findOrCreateProjectCustomField(target)
            // Throws ClassCastException for any condition that is not an XdFieldBasedCondition.
            val sourceCondition = it.condition as XdFieldBasedCondition

            // A new condition entity is created, and its controlling field is remapped to the
            // target project's copy, while the listed values are the source condition's own
            // entities.
            clonedField.condition = XdFieldBasedCondition.new {
                field = sourceCondition.field.prototype.findOrCreateProjectCustomField(target) as XdBundleProjectCustomField
                showForNullValue = sourceCondition.showForNullValue
                values.addAll(sourceCondition.values)
            }
        }
    }

    private fun cloneBundleField(source: XdBundleProjectCustomField, clone: XdBundleProjectCustomField) {
        // The bundle is shared with the source, not copied, so the copied defaults remain members
        // of it; clearing first replaces any existing defaults.
        clone.bundle = source.bundle

        clone.defaultValues.clear()
        clone.defaultValues.addAll(source.defaultValues)
    }

    private fun cloneUserField(source: XdUserProjectCustomField, sourceTeam: XdUserGroup?, clone: XdUserProjectCustomField) {
        // Only the project's assignee field merges the source bundle into the clone's own bundle;
        // other user fields share the source bundle.
        if (issueAssignee.getProjectField(source.project) == source) {
            // Preserve user and team bundle items.
            clone.bundle.individuals.addAll(source.bundle.individuals)
            clone.bundle.groups.addAll(source.bundle.groups)

            // The source project team is not copied into the cloned bundle.
            if (sourceTeam != null) {
                // Done after the addAll, so the source team is dropped even if the target bundle
                // already held it.
                clone.bundle.groups.remove(sourceTeam)
            }
            // Default users not already covered by the cloned bundle are added as individuals, so
            // they stay in the cloned bundle.
            clone.bundle.individuals.addAll(source.defaultUsers.toList().filterNot { clone.bundle.aggregatedUsers.contains(it) })
        } else {
            clone.bundle = source.bundle
        }

        clone.defaultUsers.clear()
        clone.defaultUsers.addAll(source.defaultUsers)
    }

    private fun cloneGroupField(source: XdGroupProjectCustomField, sourceTeam: XdUserGroup?, clone: XdGroupProjectCustomField) {
        clone.defaultValues.clear()
        // Group defaults drop the source team, as the assignee bundle does, and replace the
        // clone's existing defaults.
        val groups: XdQuery<XdUserGroup> = source.defaultValues.exclude(sourceTeam)
        clone.defaultValues.addAll(groups)
    }
}
