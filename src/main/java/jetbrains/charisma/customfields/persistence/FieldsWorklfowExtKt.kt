/*
 * Adds read-only properties for workflow scripts to four field entity companions and to field
 * values. Each `fieldType` getter appends the suffix ".fieldType" to its type's `entityType` name.
 * The string is built again on every read and is not stored anywhere. Rule requirements can
 * therefore name a field type with a fixed, predictable key.
 */
package jetbrains.charisma.customfields.persistence

import jetbrains.charisma.customfields.persistence.fields.XdBuild
import jetbrains.charisma.customfields.persistence.fields.XdEnumField
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.persistence.fields.XdOwnedField
import jetbrains.charisma.customfields.persistence.fields.XdState
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiMethod
import jetbrains.youtrack.core.annotations.ApiScope

/**
 * A companion whose `entityType` is "T" yields "T.fieldType", so two field types differ in this
 * key exactly when their entity type names differ.
 */
@get:ApiDoc("Field type. Used when defining rule requirements.")
@get:ApiMethod(scopes = [ApiScope.WORKFLOW])
val XdBuild.Companion.fieldType: String get() = entityType + ".fieldType"

@get:ApiDoc("Field type. Used when defining rule requirements.")
@get:ApiMethod(scopes = [ApiScope.WORKFLOW])
val XdEnumField.Companion.fieldType: String get() = entityType + ".fieldType"

@get:ApiDoc("Field type. Used when defining rule requirements.")
@get:ApiMethod(scopes = [ApiScope.WORKFLOW])
val XdOwnedField.Companion.fieldType: String get() = entityType + ".fieldType"

@get:ApiDoc("Field type. Used when defining rule requirements.")
@get:ApiMethod(scopes = [ApiScope.WORKFLOW])
val XdState.Companion.fieldType: String get() = entityType + ".fieldType"

@get:ApiDoc("String representation of the value.")
@get:ApiMethod(scopes = [ApiScope.WORKFLOW])
val XdField.presentation: String get() = presentation
