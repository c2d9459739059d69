/*
 * Defines the Spring bean archivedGroupValueTreeKey, the identity key for the prefix collection of
 * GroupArchivedFieldValue entries.
 */
package jetbrains.charisma.customfields.complex.common.parser

import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey
import org.springframework.stereotype.Component

@Component("archivedGroupValueTreeKey")
class ArchivedGroupValueTreeKey : IdentityPrefixCollectionKey<GroupArchivedFieldValue>
