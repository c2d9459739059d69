/*
 * Supplies extra prefix-tree keys for six predefined user-related fields, so the parser can offer
 * the "me" keyword and, where permitted, user logins as their values. `init` fills the field set
 * after injection. `getAdditionalTreeKeys` returns both keys when the context may read users, only
 * `myTreeKey` when it may not, and null for every other field.
 */
package jetbrains.charisma.customfields.complex.user.parser

import javax.annotation.PostConstruct

import jetbrains.charisma.keyword.predefinedFieldBy
import jetbrains.charisma.keyword.predefinedFieldCommentedBy
import jetbrains.charisma.keyword.predefinedFieldMentions
import jetbrains.charisma.keyword.predefinedFieldReactionFrom
import jetbrains.charisma.keyword.predefinedFieldUpdatedBy
import jetbrains.charisma.keyword.predefinedFieldVotedBy
import jetbrains.charisma.parser.MyTreeKey
import jetbrains.charisma.parser.UserTreeKey
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.FieldTreeKeyExtender
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey
import jetbrains.youtrack.parser.api.PrefixIterableKey

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class UserTreeKeyExtender : FieldTreeKeyExtender {

    /**
     * The set is assigned only in `init`, so reading it before post-construction throws
     * `UninitializedPropertyAccessException`.
     */
    lateinit var userFields: Set<IField>

    @Autowired
    lateinit var userTreeKey: UserTreeKey

    @Autowired
    lateinit var myTreeKey: MyTreeKey

    @PostConstruct
    fun init() {
        userFields = setOf(predefinedFieldUpdatedBy, predefinedFieldCommentedBy, predefinedFieldBy, predefinedFieldVotedBy,
                predefinedFieldMentions, predefinedFieldReactionFrom)
    }

    override fun getAdditionalTreeKeys(field: IField, ctx: IContext): Iterable<PrefixIterableKey<*>>? {
        return if (field in userFields) {
            // Both keys are cast to the common `IdentityPrefixCollectionKey` type so that one list
            // can hold them. Without the right to read users, only the "me" key is offered, which
            // hides other users' logins.
            if (ctx.canReadUsers()) listOf(myTreeKey as IdentityPrefixCollectionKey<*>, userTreeKey as IdentityPrefixCollectionKey<*>) else listOf(myTreeKey)
        } else null
    }
}
