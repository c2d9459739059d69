/*
 * Adds the user-group tree key to the parser's keys for five predefined user fields, so a query on
 * those fields may also take a group. The set is built in setUp after Spring has injected the
 * bean, and getAdditionalTreeKeys reads it, so it must not run before setUp.
 */
package jetbrains.charisma.customfields.complex.group.parser

import javax.annotation.PostConstruct

import jetbrains.charisma.keyword.predefinedFieldBy
import jetbrains.charisma.keyword.predefinedFieldCommentedBy
import jetbrains.charisma.keyword.predefinedFieldUpdatedBy
import jetbrains.charisma.keyword.predefinedFieldVisibleTo
import jetbrains.charisma.keyword.predefinedFieldVotedBy
import jetbrains.charisma.parser.UserGroupTreeKey
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.FieldTreeKeyExtender
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.parser.api.PrefixIterableKey

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class GroupTreeKeyExtender : FieldTreeKeyExtender {
    lateinit var groupFields: Set<IField>

    @Autowired
    lateinit var userGroupTreeKey: UserGroupTreeKey

    @PostConstruct
    fun setUp() {
        groupFields = setOf(predefinedFieldUpdatedBy, predefinedFieldCommentedBy, predefinedFieldBy, predefinedFieldVotedBy, predefinedFieldVisibleTo)
    }

    override fun getAdditionalTreeKeys(field: IField, ctx: IContext): Iterable<PrefixIterableKey<*>>? {
        // Returns null rather than an empty list for any other field.
        return if (groupFields.contains(field)) listOf(userGroupTreeKey) else null
    }
}
