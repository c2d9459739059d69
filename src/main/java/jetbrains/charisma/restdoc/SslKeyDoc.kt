/*
 * Returns a fixed sentence about the SSL key and ignores the builder argument.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object SslKeyDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder): Any {
        return "SSL key to be used for accessing the mail server."
    }
}

/**
 * A shorter description written as a receiver lambda that never uses its receiver.
 */
internal val sslKeyDoc: GapDocStringBuilder.() -> String = { "SSL key representation." }
