/*
 * Maps users to query-parser field values by looking up keywords in the shared prefix trees, using
 * the injected `myTreeKey` for the localized "me" word and `userTreeKey` for logins.
 * `findUserFieldValue(me, value)` tries, in order, the "me" keyword, the empty-user value, the
 * login keyword, a direct value for system users and a taboo-name value, and throws if all of
 * these fail. `findUserFieldValues` builds an ordered list: the current user first, then the
 * optional empty value, then the others sorted by full name. The avatar and Ring-id helpers return
 * null for values that are not users, and they catch any exception, log it as a warning and return
 * null.
 */
package jetbrains.charisma.customfields.complex.user.parser

import jetbrains.charisma.customfields.complex.user.singleUserFieldType
import jetbrains.charisma.keyword.UserFieldService
import jetbrains.charisma.keyword.prefixTrees
import jetbrains.charisma.keyword.userFieldService
import jetbrains.charisma.parser.MyTreeKey
import jetbrains.charisma.parser.UserTreeKey
import jetbrains.charisma.parser.filter.findKeyWord
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.charisma.ring.ringDataStore
import jetbrains.charisma.service.userFields
import jetbrains.charisma.service.userService
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.parser.IMyFieldValue
import jetbrains.youtrack.api.user.userAnonymizationService
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.xdLoggedInUserOrNull

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.sortedBy

import mu.KLogging

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("userFieldService")
class UserFieldServiceImpl : UserFieldService {

    @Autowired
    lateinit var userTreeKey: UserTreeKey

    @Autowired
    lateinit var myTreeKey: MyTreeKey

    override fun findMeFieldValue(): IFieldValue<*>? =
            findKeyWord(prefixTrees, IMyFieldValue::class.java, singleUserFieldType.getMeInLocale(), myTreeKey, xdLoggedInUserOrNull ?: userService.guest)

    override fun findUserFieldValue(user: XdUser) = findKeyWord(prefixTrees, UserFieldValue::class.java, user.login, userTreeKey, user)

    override fun findUserFieldValue(me: XdUser, value: XdUser?): IFieldValue<*>? {
        // This check comes before the null check, so asking for the current user always yields the
        // "me" keyword rather than a login keyword.
        if (me == value) {
            return findMeFieldValue()
        }
        if (value == null) {
            return findEmptyUserField()
        }
        val field = findUserFieldValue(value)
        if (field != null) {
            return field
        }
        // System users may have no login keyword, so they get a value built directly with 0 as its
        // second argument.
        if (value.isSystem) {
            return UserFieldValue(value, 0)
        }

        // The login is lowercased before the taboo-name check.
        if (userFields.isUserTabooName(value.login.toLowerCase())) {
            return userFields.getUserValueForTabooName(value)
        }

        throw IllegalArgumentException("Can't find value for user $value")
    }

    override fun findUserFieldValues(me: XdUser, useMeValue: Boolean, hasEmpty: Boolean, nonEmptyUsers: XdQuery<XdUser>): Iterable<IFieldValue<*>> {
        var meFieldValue: IFieldValue<*>? = null
        val usersQuery = nonEmptyUsers

        val hasMe = usersQuery contains me
        val usersWithoutMe = if (hasMe) {
            // This lookup goes through the shared `userFieldService` accessor rather than this
            // instance.
            meFieldValue = if (useMeValue) userFieldService.findMeFieldValue() else userFieldService.findUserFieldValue(me)
            usersQuery.exclude(me)
        } else {
            usersQuery
        }

        // If `hasEmpty` is true but no empty keyword is found, nothing is added for it.
        val emptyUserField = if (hasEmpty) findEmptyUserField()?.let { listOf(it) } ?: emptyList<IFieldValue<*>>() else emptyList<IFieldValue<*>>()
        // For example, with users {M, Z, A}, me = M, `useMeValue` true and `hasEmpty` true, the
        // result is [me keyword, empty, A, Z].
        val fieldValues = emptyUserField + usersWithoutMe
                .sortedBy(XdUser::fullName)
                .asIterable()
                .mapNotNull { findUserFieldValue(it) }
        return if (meFieldValue != null)
            listOf(meFieldValue) + fieldValues
        else
            fieldValues

    }

    private fun findEmptyUserField(): IFieldValue<*>? =
            EmptyUserFieldValue.findKeyWord(prefixTrees)

    override fun getNoUserDescription() = EmptyUserFieldValue.noUserDescription

    override fun getAvatarUrl(value: IFieldValue<*>): String? {
        try {
            val user = value.fieldValue as? XdUser ?: return null
            return userAnonymizationService.getAvatarUrlOrAnonymize(user)
        } catch (e: Exception) {
            logger.warn("Exception when getting avatar for report", e)
            return null
        }
    }

    override fun getUserRingId(value: IFieldValue<*>): String? {
        try {
            val user = value.fieldValue as? XdUser ?: return null
            // If the current user may not read this user's basic data, the method returns null
            // without touching the data store.
            if (!user.isAccessible(Operation.READ_BASIC, xdLoggedInUser)) {
                return null
            }
            return ringDataStore.getUserRingId(user)
        } catch (e: Exception) {
            logger.warn("Exception when getting avatar for report", e)
            return null
        }
    }

    companion object : KLogging()
}
