/*
 * Builds a property delegate that takes checkbox states and writes them into an entity's
 * description text. Reading the property always yields null, so the checkboxes exist only inside
 * the description. When a list is set, each CheckBox is passed with the current description to the
 * markdown checkbox service, and the returned text is stored back before the next item. Setting
 * does nothing when a markdown flag property is supplied and reads false.
 */
package jetbrains.charisma.persistent

import jetbrains.gap.resource.metadata.Delegate
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.simple
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.markup.MarkdownCheckboxesService

import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1

private val markdownCheckboxesService: MarkdownCheckboxesService
    get() = ServiceLocator.getBean("markdownCheckboxesService") as MarkdownCheckboxesService

fun <Type : Base, Base : DelegateProvider<in Base>> Type.checkboxes(
        descriptionProperty: KMutableProperty1<Type, String?>,
        useMarkdownProperty: KProperty1<Type, Boolean>? = null): Delegate<Type, List<CheckBox>?> {
    return nullableDelegate {
        object : PropertyDelegate<Type, List<CheckBox>?>(simple()) {
            /**
             * Always null, whatever was set before, because the state is kept in the description
             * text rather than in this property.
             */
            override operator fun getValue(thisRef: Type, property: KProperty<*>): List<CheckBox>? {
                return null
            }

            override operator fun setValue(thisRef: Type, property: KProperty<*>, value: List<CheckBox>?) {
                // When no markdown flag property is given, updates are always applied; a null list
                // is ignored by the safe call below.
                if (useMarkdownProperty != null && !useMarkdownProperty.get(thisRef)) return;
                value?.forEach {
                    // The description is read again for every item, so updates chain: for
                    // checkboxes at positions 0 and 2, the second call sees the text already
                    // changed by the first. A null description is skipped and stays null.
                    val currentDescription = descriptionProperty.get(thisRef)
                    if (currentDescription != null) {
                        val newDescription = markdownCheckboxesService.updateCheckbox(it.checked, it.position, currentDescription)
                        descriptionProperty.set(thisRef, newDescription)
                    }
                }
            }
        }
    }
}
