package jetbrains.youtrack.markup.cache

import org.commonmark.node.Node

/**
 * Should be used to parse only the nodes serialized by [SerializingVisitor].
 */
class NodeTreeParser(val source: String) {
    var pointer = 0

    /**
     * Parses the node in current pointer.
     * After the node parsed, it is moved to the final ')' of it.
     */
    fun parse(): Node {
        // Layout: name, '(', encoded fields, ')', one more character, children, closing ')'.
        val nodeStart = pointer
        // Truncated input throws StringIndexOutOfBoundsException rather than returning a partial
        // tree.
        var char = source[pointer]
        var fieldDelimiters = 0 // If this is odd, we are inside a field value and ')' does not end the fields
        while (char != '(') {
            pointer++
            char = source[pointer]
        }
        val nodeName = source.substring(nodeStart, pointer)
        val serializer = NodeSerializers[nodeName]
            ?: throw IllegalArgumentException("Don't know how to deserialize $nodeName")

        pointer++ // skip '('

        char = source[pointer]
        val fieldsStart = pointer
        while (char != ')' || fieldDelimiters % 2 != 0) {
            if (char == FieldValueEncoder.DELIMITER) fieldDelimiters++
            char = source[++pointer]
        }
        val fields = source.substring(fieldsStart, pointer)
        val node = serializer.deserialize(fields)
        // Pointer now rests on the first child or this node's closing ')'.
        pointer += 2 // skip ')' and the following character

        // Parse children until the closing ')'
        char = source[pointer]
        while (char != ')') {
            node.appendChild(parse())
            // Move past the child's final ')'.
            pointer++
            char = source[pointer]
        }

        return node
    }
}
