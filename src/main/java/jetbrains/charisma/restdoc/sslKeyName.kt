/*
 * Unbound property reference to StorageEntry.name; invoke it with a key-store entry to read its
 * name.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.ssl.keystore.StorageEntry

internal val sslKeyName = StorageEntry::name
