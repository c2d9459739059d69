package jetbrains.youtrack.markup.extensions

import org.commonmark.node.CustomNode

/**
 * The start of a line of a stack trace, such as "at ", shown apart from the frame it begins.
 */
class ExceptionLinePrefix(val text: String) : CustomNode()
