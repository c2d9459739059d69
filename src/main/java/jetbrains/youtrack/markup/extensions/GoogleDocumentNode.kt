/*
 * A custom CommonMark node that carries the URL of a Google document.
 */
package jetbrains.youtrack.markup.extensions

import org.commonmark.node.CustomNode

class GoogleDocumentNode(val destination: String) : CustomNode()
