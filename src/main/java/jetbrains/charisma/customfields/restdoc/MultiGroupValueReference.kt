/*
 * Holds an unbound property reference to the value property of MultiGroupIssueCustomField.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.group.MultiGroupIssueCustomField

internal val MultiGroupValueReference = MultiGroupIssueCustomField::value
