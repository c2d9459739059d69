/*
 * Exposes a property reference to the value member of StateIssueCustomField.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.state.StateIssueCustomField

internal val StateFieldValueProperty = StateIssueCustomField::value
