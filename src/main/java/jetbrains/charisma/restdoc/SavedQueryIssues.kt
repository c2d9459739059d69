/*
 * Lets documentation code read a saved search's issues through a property reference; the JVM
 * descriptor names a getIssues getter returning Iterable.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.issueFolders.SavedQuery
import kotlin.jvm.internal.PropertyReference1Impl

// Property reference to SavedQuery.issues
internal object SavedQueryIssues : PropertyReference1Impl(SavedQuery::class.java, "issues", "getIssues()Ljava/lang/Iterable;", 0) {
    /**
     * A receiver that is not a SavedQuery fails the cast and throws.
     */
    override fun get(receiver: Any?): Any? {
        return (receiver as SavedQuery).issues
    }
}
