/*
 * Holds an unbound property reference to the value property of MultiBuildIssueCustomField.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.build.MultiBuildIssueCustomField

internal val MultiBuildValueReference = MultiBuildIssueCustomField::value
