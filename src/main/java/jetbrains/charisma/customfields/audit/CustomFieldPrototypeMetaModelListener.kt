/*
 * Keeps the prototype type registrations in step with the database. When a custom field prototype
 * is added or removed, this asynchronous callback forwards it to `CustomFieldsRegistrator`. No
 * callback is given for updates.
 */
package jetbrains.charisma.customfields.audit

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.youtrack.core.KSecurityLogging
import jetbrains.youtrack.persistent.listeners.SelfRegisteredXdListener
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class CustomFieldPrototypeMetaModelListener : SelfRegisteredXdListener<XdCustomFieldPrototype>() {
    /**
     * This is injected by Spring. It must be set before any callback runs, or reading the
     * `lateinit` property will throw.
     */
    @Autowired
    private lateinit var cfRegistrator: CustomFieldsRegistrator

    /**
     * Registration happens asynchronously, so a newly added prototype is linked to its type at
     * some point after the adding transaction, not during it.
     */
    override fun addedAsync(added: XdCustomFieldPrototype) {
        cfRegistrator.registerPrototype(added)
    }
    override fun removedAsync(removed: XdCustomFieldPrototype) {
        cfRegistrator.unRegisterPrototype(removed)
    }

    companion object : KSecurityLogging()
}
