/*
 * Exposes the nullable parent of CustomFieldDefaults read-only, as a KProperty1 rather than a
 * mutable property.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.rest.CustomField
import jetbrains.charisma.customfields.rest.CustomFieldDefaults
import kotlin.reflect.KProperty1

internal object ParentProperty : KProperty1<CustomFieldDefaults, CustomField?> by CustomFieldDefaults::parent
