/*
 * Declares an empty interface, so implementers gain no members from it.
 */
package jetbrains.charisma.persistent.issue

interface IssueFolderWithSubQuery
