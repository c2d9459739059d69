package jetbrains.charisma.service

import java.util.Locale
import jetbrains.charisma.customfields.complex.user.parser.UserFieldValue
import jetbrains.charisma.keyword.charIterableFactory
import jetbrains.charisma.keyword.prefixTrees
import jetbrains.charisma.parser.UserPrefixTreeCreator
import jetbrains.charisma.parser.UserTreeKey
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.parser.api.PrefixIterable
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asSequence
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

/**
 * Finds users by their login and the words of their full name, in the users' tree of the query
 * language.
 */
@Service("userFilterService")
class UserFilterServiceImpl : XdUserFilterService {

    @Autowired
    lateinit var userTreeKey: UserTreeKey

    @Autowired
    lateinit var userPrefixTreeCreator: UserPrefixTreeCreator

    override fun searchInPrefixTree(trimmedQuery: String, filter: ((XdUser) -> Boolean)?): Sequence<XdUser> =
            searchInPrefixTree(trimmedQuery, emptyList(), filter)

    /**
     * With projects, only the users who may read the issues of one of them.
     */
    override fun searchInPrefixTree(trimmedQuery: String, projects: List<XdProject>, filter: ((XdUser) -> Boolean)?): Sequence<XdUser> {
        val users = prefixTrees.read(userTreeKey) { tree: PrefixIterable<BaseFieldValue<XdUser>> ->
            val iterator = (if (projects.isEmpty()) tree else userPrefixTreeCreator.getUserTreeDelegate(tree, projects)).prefixIterator()
            if (iterator.move(charIterableFactory.createCharSequenceIterable(trimmedQuery))) {
                iterator.getDescendantValues(null).mapNotNull { it.fieldValue }.distinct().toList()
            } else emptyList()
        }
        return if (filter == null) users.asSequence() else users.asSequence().filter(filter)
    }

    /**
     * The user whose login is the longest start of the text, so "@jdoe." finds "jdoe".
     */
    override fun searchGreedyByLogin(stringStartingWithUserLogin: String): XdUser? =
            prefixTrees.read(userTreeKey) { tree: PrefixIterable<BaseFieldValue<XdUser>> ->
                val iterator = tree.prefixIterator()
                var found: XdUser? = null
                for ((i, char) in stringStartingWithUserLogin.withIndex()) {
                    if (!iterator.move(charIterableFactory.createSingletonCharIterable(char))) break
                    val login = stringStartingWithUserLogin.substring(0, i + 1)
                    iterator.getValues(null).mapNotNull { it.fieldValue }
                            .firstOrNull { it.login.equals(login, ignoreCase = true) }
                            ?.let { found = it }
                }
                found
            }

    override fun filterUsersInMemory(users: XdQuery<out XdUser>, trimmedQuery: String): Sequence<XdUser> {
        val prefix = trimmedQuery.toLowerCase(Locale.ROOT)
        return users.asSequence().map { it as XdUser }.filter { it.matchesPrefix(prefix) }
    }
}

/**
 * Whether the user's login or a word of their name starts with [prefix], given in lower case.
 */
internal fun XdUser.matchesPrefix(prefix: String): Boolean =
        UserFieldValue.getUserKey(this).any { it.first.toLowerCase(Locale.ROOT).startsWith(prefix) }
