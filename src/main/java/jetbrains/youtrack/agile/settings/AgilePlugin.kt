package jetbrains.youtrack.agile.settings

import jetbrains.charisma.plugin.ResourceExtension
import jetbrains.gap.resource.Entity

/**
 * A plug-in that gives agile boards a value under its name.
 */
interface AgilePlugin : ResourceExtension<Entity, Any>
