/*
 * Packs a list of nullable values into one string and back. Each non-null value is wrapped in a
 * pair of DELIMITER characters and each null becomes a single NULL character, with no separator
 * between entries.
 */
package jetbrains.youtrack.markup.cache

class FieldValueEncoder {

    fun encodeValues(vararg fields: Any?): String =
        fields.joinToString("") {
            if (it == null) NULL_CS
            else "$DELIMITER$it$DELIMITER"
        }

    fun decodeValues(input: String): Sequence<String?> {
        return sequence {
            var start = -1
            input.forEachIndexed { index, char ->
                when {
                    // For example, encoding (null, "a") gives NULL then DELIMITER a DELIMITER,
                    // which decodes to null then "a".
                    char == NULL -> yield(null)
                    char == DELIMITER && start == -1 -> start = index + 1
                    char == DELIMITER -> {
                        yield(input.substring(start, index))
                        start = -1
                    }
                }
            }
        }
    }

    companion object {
        /** Encloses each non-null field value. */
        const val DELIMITER = '\uffff'
        /** Marks a null field value. */
        const val NULL = '\ufffe'
        /** [NULL] as a string. */
        const val NULL_CS = "\ufffe"
    }
}
