/*
 * Registers a Spring component that is a prefix-iterable key typed to FloatFieldValue.
 */
package jetbrains.charisma.customfields.simple.floatType

import jetbrains.youtrack.parser.api.PrefixIterableKeyKt
import org.springframework.stereotype.Component

@Component
open class FloatTreeKey : PrefixIterableKeyKt<FloatFieldValue>
