/*
 * Property reference to FieldType.id, which FieldTypeDocBlock documents and checks for duplicates.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.rest.FieldType

internal val FieldTypeIdProperty = FieldType::id
