/*
 * Spring component that serves as the typed key for the integer prefix tree.
 */
package jetbrains.charisma.customfields.simple.integer

import jetbrains.youtrack.parser.api.PrefixIterableKeyKt
import org.springframework.stereotype.Component

@Component
open class IntegerTreeKey : PrefixIterableKeyKt<IntegerFieldValue>
