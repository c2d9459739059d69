/*
 * Registers a Spring component used as the prefix-iterable key for string field values.
 */
package jetbrains.charisma.customfields.simple.string

import jetbrains.youtrack.parser.api.PrefixIterableKeyKt
import org.springframework.stereotype.Component

@Component
public class StringTreeKey : PrefixIterableKeyKt<StringFieldValue>
