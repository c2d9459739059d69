/*
 * Binds ResourceExtension to Project as the resource type and ProjectPlugin as the extension type.
 */
package jetbrains.charisma.persistent

import jetbrains.charisma.plugin.ResourceExtension

interface ProjectPluginExtension : ResourceExtension<Project, ProjectPlugin>
