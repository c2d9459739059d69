package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.rest.CustomFieldDefaults
import kotlin.reflect.KMutableProperty1

/**
 * All members come from isPublic through delegation, so the reported name matches that property.
 */
internal object IsPublicProperty : KMutableProperty1<CustomFieldDefaults<*>, Boolean> by CustomFieldDefaults<*>::isPublic
