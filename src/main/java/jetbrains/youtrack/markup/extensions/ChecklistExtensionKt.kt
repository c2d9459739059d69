/*
 * Shared checkbox constants: the checked marker character and the bracketed-marker pattern
 * extractor.
 */
@file:JvmName("ChecklistExtensionKt")

package jetbrains.youtrack.markup.extensions

import java.util.regex.Pattern

const val checkedLiteral = 'x'
val checkBoxPatternExtractor = RegexpExtractor(Pattern.compile("\\[[ |x]]", Pattern.CASE_INSENSITIVE))
