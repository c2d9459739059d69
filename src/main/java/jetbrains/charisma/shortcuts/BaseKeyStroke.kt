/*
 * Base for named key strokes, each holding a mutable list of mappings that starts empty.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.IKeyStroke
import jetbrains.mps.webr.htmlComponent.runtime.IKeyStrokeMapping

abstract class BaseKeyStroke(override val name: String) : IKeyStroke {
    var mappings: MutableList<IKeyStrokeMapping> = ArrayList()
}
