package jetbrains.charisma.customfields.complex.version.parser

import jetbrains.charisma.customfields.complex.common.parser.ParserMultiBundleField
import jetbrains.charisma.customfields.complex.version.multiVersionFieldType
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype

/**
 * A multi-value version field of the query language.
 */
class ParserMultiVersionField(customFieldPrototype: XdCustomFieldPrototype) :
        ParserMultiBundleField(customFieldPrototype, multiVersionFieldType)
