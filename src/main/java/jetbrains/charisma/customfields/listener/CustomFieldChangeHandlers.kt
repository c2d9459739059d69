/*
 * Relays every custom-field change call to all CustomFieldChangeHandler beans in list order, so
 * callers use one bean instead of finding the handlers themselves.
 */
package jetbrains.charisma.customfields.listener

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.youtrack.core.persistent.issue.XdProject
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("customFieldChangeHandlers")
class CustomFieldChangeHandlers {
    /**
     * Injection is optional: with no handler beans the list stays empty and every call does
     * nothing.
     */
    @Autowired(required = false)
    var handlers: List<CustomFieldChangeHandler> = emptyList()

    /**
     * The first handler that throws ends the check, and later handlers are not asked.
     */
    fun assertCanChangeType(field: XdCustomFieldPrototype, targetType: CustomFieldType<*, *>) =
            handlers.forEach { it.assertCanChangeType(field, targetType) }

    fun handleChangeFieldType(field: XdCustomFieldPrototype, oldType: CustomFieldType<*, *>) =
            handlers.forEach { it.handleChangeFieldType(field, oldType) }

    fun handleReplaceProjectField(from: XdProjectCustomField, to: XdProjectCustomField) =
            handlers.forEach { it.handleReplaceProjectField(from, to) }

    fun afterReplaceProjectFields(from: XdCustomFieldPrototype, to: XdCustomFieldPrototype, projects: Iterable<XdProject>?) =
            handlers.forEach { it.afterReplaceProjectFields(from, to, projects) }
}
