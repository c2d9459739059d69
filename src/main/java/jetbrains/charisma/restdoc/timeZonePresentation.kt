/*
 * Unbound property reference to TimeZoneDescriptor.presentation; invoke it with a descriptor to
 * read its display name.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.TimeZoneDescriptor

internal val timeZonePresentation = TimeZoneDescriptor::presentation
