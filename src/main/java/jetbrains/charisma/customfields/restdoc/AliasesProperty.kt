/*
 * Holds a reference to the aliases property of CustomField as a value.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.rest.CustomField

val AliasesProperty = CustomField::aliases
