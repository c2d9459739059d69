/*
 * Null-aware membership test: null permits everything, EMPTY_IDS nothing, and what is invoked
 * otherwise.
 */
@file:JvmName("PermissionsImplKt")

package jetbrains.charisma.persistence.security

import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.iterate.EntityIdSet

inline fun EntityIdSet?.has(what: () -> EntityId) = (this == null) || (this !== PermissionsImpl.EMPTY_IDS && this.contains(what()))
