/*
 * Registers the Spring bean named openRangeTreeKey, the prefix-tree key for OpenRangeFieldValue
 * entries, which TreeKeys fetches by that name.
 */
package jetbrains.charisma.customfields.parser

import jetbrains.charisma.keyword.OpenRangeFieldValue
import jetbrains.youtrack.parser.api.PrefixIterableKeyKt
import org.springframework.stereotype.Component

@Component("openRangeTreeKey")
class OpenRangeTreeKey : PrefixIterableKeyKt<OpenRangeFieldValue>
