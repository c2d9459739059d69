/*
 * Base for converters that turn a custom field prototype of one type into another. convert first
 * runs the checks in assertCanConvert, then the subclass's unsafeConvert. getNewValues and
 * createProjectField let subclasses adapt stored values and project fields; by default values pass
 * through unchanged and the old project field is cloned onto the new prototype.
 */
package jetbrains.charisma.customfields.plugin.converter

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.listener.customFieldChangeHandlers
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.customfields.rest.CustomFieldConverterDescriptor

abstract class CustomFieldConverter : CustomFieldConverterDescriptor {

    override lateinit var name: String
    override lateinit var from: CustomFieldType<*, *>
    override lateinit var to: CustomFieldType<*, *>

    /**
     * Must be assigned from outside before localizedName is first read, since that getter calls it
     * on every access and an unset lateinit throws.
     */
    lateinit var localizedNameGetter: () -> String

    override val localizedName: String get() = localizedNameGetter()

    fun convert(prototype: XdCustomFieldPrototype): XdCustomFieldPrototype {
        assertCanConvert(prototype)
        return unsafeConvert(prototype)
    }

    open fun getNewValues(values: Iterable<Any>, projectField: XdProjectCustomField): Iterable<Any> = values

    open fun createProjectField(oldProjectField: XdProjectCustomField, newPrototype: XdCustomFieldPrototype): XdProjectCustomField =
            oldProjectField.clone(newPrototype)

    /**
     * Do not use this method, use convert instead
     */
    protected abstract fun unsafeConvert(prototype: XdCustomFieldPrototype): XdCustomFieldPrototype

    /**
     * Rejects a prototype whose type is not this converter's source type, then lets the registered
     * change handlers veto switching it to the target type.
     */
    protected open fun assertCanConvert(prototype: XdCustomFieldPrototype) {
        if (prototype.type != from) {
            throw IllegalArgumentException(Localization.cantConvert(prototype.type.name, name))
        }
        customFieldChangeHandlers.assertCanChangeType(prototype, to)
    }
}
