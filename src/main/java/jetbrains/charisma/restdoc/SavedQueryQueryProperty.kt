/*
 * Exposes a reference to SavedQuery's query property as a top-level value.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.issueFolders.SavedQuery

val savedQueryQueryProperty = SavedQuery::query
