/*
 * Unbound property reference to Logo.url; invoke it with a Logo instance to read its image URL.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.Logo

internal val logoUrl = Logo::url
