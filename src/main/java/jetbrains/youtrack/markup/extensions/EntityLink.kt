/*
 * Link node base exposing access checks and the attributes that renderers emit.
 */
package jetbrains.youtrack.markup.extensions

import org.commonmark.node.Link

abstract class EntityLink : Link() {
    abstract val navigable: Boolean
    abstract val accessible: Boolean;
    abstract val attributesMap: Map<String, String>;
}
