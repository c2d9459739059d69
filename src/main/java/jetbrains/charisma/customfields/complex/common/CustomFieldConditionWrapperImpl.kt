/*
 * Spring service that turns a raw Xodus entity into a CustomFieldCondition by wrapping it as a
 * FieldBasedCondition.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.rest.CustomFieldCondition
import jetbrains.charisma.customfields.rest.CustomFieldConditionWrapper
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.gaprest.db.XodusDatabase

import org.springframework.stereotype.Service

@Service("customFieldConditionWrapper")
open class CustomFieldConditionWrapperImpl : CustomFieldConditionWrapper {
    override fun wrap(condition: Entity): CustomFieldCondition = XodusDatabase.wrap<FieldBasedCondition>(condition)
}
