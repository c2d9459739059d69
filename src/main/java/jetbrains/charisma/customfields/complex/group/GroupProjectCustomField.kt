/*
 * REST model of a group custom field's project-level settings. It extends the common project field
 * with a collection of default groups.
 */
package jetbrains.charisma.customfields.complex.group

import jetbrains.charisma.customfields.persistence.XdGroupProjectCustomField
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.security.ChildLinkGroupFactory
import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.applyCollection
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.helpers.directed_many

@RestPublic
open class GroupProjectCustomField : ProjectCustomField() {
    override val xdEntity: XdGroupProjectCustomField by entityDelegate()
    /**
     * Defaults are kept as a directed link to many groups, built through ChildLinkGroupFactory.
     */
    var defaultValues: Collection<UserGroup> by directed_many(UserGroup::class.java).resource(ChildLinkGroupFactory<GroupProjectCustomField>())

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        // Each submitted default is resolved through UserGroup.find, so a stored group is linked
        // rather than the submitted object.
        applyCollection(this, that, GroupProjectCustomField::defaultValues) { it.defaultValues.map { group -> UserGroup.find(group) } }
        // a new field without default values has to accept an empty value
        if (xdEntity.isNew && !canBeEmpty && defaultValues.isEmpty()) canBeEmpty = true
    }
}
