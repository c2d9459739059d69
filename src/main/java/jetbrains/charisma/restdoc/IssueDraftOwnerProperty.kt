/*
 * Holds an unbound reference to Issue.draftOwner, usable as a property or getter function.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue

val IssueDraftOwnerProperty = Issue::draftOwner
