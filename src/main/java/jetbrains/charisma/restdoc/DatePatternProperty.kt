/*
 * Holds a reference to the descriptor's date pattern property, not any value of it.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.DateFormatDescriptor

val DatePatternProperty = DateFormatDescriptor::datePattern
