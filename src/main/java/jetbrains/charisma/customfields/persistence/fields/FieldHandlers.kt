package jetbrains.charisma.customfields.persistence.fields

import jetbrains.springframework.configuration.runtime.ServiceLocator
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

/**
 * Moves what refers to a value of a bundle over to the value it is merged into.
 */
interface MergeFieldHandler {
    fun handleFieldMerge(from: XdField, to: XdField)
}

/**
 * Drops what refers to a value removed from its bundle.
 */
interface RemoveFieldHandler {
    fun handleFieldRemove(field: XdField, bundle: XdFieldBundle<*>)
}

@Component("fieldHandlers")
class FieldHandlers {
    @Autowired(required = false)
    var mergeHandlers: List<MergeFieldHandler> = emptyList()

    @Autowired(required = false)
    var removeHandlers: List<RemoveFieldHandler> = emptyList()
}

val fieldHandlers: FieldHandlers
    get() = ServiceLocator.getBean("fieldHandlers") as FieldHandlers
