package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.rest.CustomFieldDefaults
import kotlin.reflect.KMutableProperty1

/**
 * Every member is delegated to emptyFieldText; the nullable String type means the getter may
 * return null.
 */
internal object EmptyFieldTextProperty : KMutableProperty1<CustomFieldDefaults<*>, String?> by CustomFieldDefaults<*>::emptyFieldText
