/*
 * A marker interface with no members that serves as the element type of the IssuePlugins
 * extensions.
 */
package jetbrains.charisma.persistent

interface IssuePlugin
