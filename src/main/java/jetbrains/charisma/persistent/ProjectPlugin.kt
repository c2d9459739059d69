/*
 * Marker type with no members for values exposed as a project's plugins.
 */
package jetbrains.charisma.persistent

interface ProjectPlugin
