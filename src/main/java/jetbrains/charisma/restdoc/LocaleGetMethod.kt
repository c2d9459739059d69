/*
 * Documents the locale read method by attaching its description text and then a sample exchange
 * whose request and response files are read from the container given at construction.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class LocaleGetMethod(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        method.doc(LocaleGetDoc)
        method.sample(LocaleGetSample(container))
    }
}
