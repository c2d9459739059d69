/*
 * Property reference to IssueLinkType.sourceToTarget; invoking it on an instance reads the
 * property.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.link.IssueLinkType

internal val LinkTypeSourceToTargetRef = IssueLinkType::sourceToTarget
