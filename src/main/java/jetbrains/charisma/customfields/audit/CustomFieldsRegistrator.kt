/*
 * Links each custom field prototype to its field type. At one application start-up state it does
 * this for every stored prototype in bulk, and afterwards it handles single prototypes through
 * `registerPrototype` and `unRegisterPrototype`.
 */
package jetbrains.charisma.customfields.audit

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.youtrack.api.application.ApplicationState
import jetbrains.youtrack.api.application.ApplicationStateListener
import jetbrains.youtrack.core.legacy.transactional
import kotlinx.dnq.query.asSequence
import org.springframework.stereotype.Component
import org.springframework.stereotype.Service

@Service
@Component("cfRegistrator")
class CustomFieldsRegistrator : ApplicationStateListener {
    override fun changed(newState: ApplicationState) {
        // Bulk registration runs only when this one state is reached, and every other state change
        // is ignored.
        if (newState == ApplicationState.BACKUP_AND_TEXT_INDEX_INITIALIZED) {
            // A transaction is opened because reading all prototypes and their types needs
            // database access.
            transactional {
                XdCustomFieldPrototype.all().asSequence().forEach {
                    this@CustomFieldsRegistrator.registerPrototype(it)
                }
            }
        }
    }

    /**
     * The type undoes its association with this particular prototype, which mirrors
     * `registerPrototype`.
     */
    fun unRegisterPrototype(p: XdCustomFieldPrototype) {
        p.type.unregisterAssociation(p)
    }

    fun registerPrototype(p: XdCustomFieldPrototype) {
        p.type.registerAssociation(p)
    }
}
