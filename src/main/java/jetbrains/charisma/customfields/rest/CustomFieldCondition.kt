package jetbrains.charisma.customfields.rest

import jetbrains.exodus.entitystore.Entity
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.DatabaseEntity

/**
 * The condition under which a project field shows in an issue.
 */
@RestPublic
abstract class CustomFieldCondition : DatabaseEntity() {
    /**
     * The project field this condition belongs to.
     */
    val parent: ProjectCustomField? by readOnlyDelegate { entity.getLink("parent")?.wrapProjectField() }
}

/**
 * Makes the REST entity of a stored condition.
 */
interface CustomFieldConditionWrapper {
    fun wrap(condition: Entity): CustomFieldCondition
}
