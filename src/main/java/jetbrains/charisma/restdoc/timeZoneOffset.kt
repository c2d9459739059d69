/*
 * Unbound property reference to TimeZoneDescriptor.offset; invoke it with a descriptor to read its
 * offset.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.TimeZoneDescriptor

internal val timeZoneOffset = TimeZoneDescriptor::offset
