/*
 * Adapts a custom field prototype to the filter-field contract: id, presentation and read access
 * all come from the subclass-supplied xdField, so subclasses only provide that entity.
 */
package jetbrains.charisma.customfields.parser

import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.keyword.FilterField
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.security.Operation

abstract class AbstractCustomFilterField(baseField: IField? = null) : FilterField(baseField) {

  override val id: String
    get() = xdField.entityId.toString()

  abstract val xdField: XdAbstractCustomFieldPrototype

  override val presentation: String
    get() = xdField.presentation

  override fun canAccess() = xdField.isAccessible(Operation.READ)

}
