package jetbrains.charisma.customfields.complex.version.parser

import jetbrains.charisma.customfields.complex.common.parser.ParserSingleBundleField
import jetbrains.charisma.customfields.complex.version.singleVersionFieldType
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype

/**
 * A single-value version field of the query language; "released" comes in as a group value.
 */
class ParserSingleVersionField(customFieldPrototype: XdCustomFieldPrototype) :
        ParserSingleBundleField(customFieldPrototype, singleVersionFieldType)
