package jetbrains.charisma.keyword

import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.user.XdUser

import kotlinx.dnq.query.XdQuery

interface UserFieldService {

    /**
     * Lookups return nullable values, so callers must handle a missing field value.
     */
    fun findUserFieldValue(user: XdUser): IFieldValue<*>?

    fun findMeFieldValue(): IFieldValue<*>?

    /**
     * Returns value for class of {XdUser?} of given user
     */
    fun findUserFieldValue(me: XdUser, value: XdUser?): IFieldValue<*>?

    /**
     * Returns values collection for class of {XdUser?}
     */
    fun findUserFieldValues(me: XdUser, useMeValue: Boolean, hasEmpty: Boolean, nonEmptyUsers: XdQuery<out XdUser>): Iterable<IFieldValue<*>>

    fun getNoUserDescription(): String

    /**
     * Avatar URL and ring id may be null, so callers need a fallback.
     */
    fun getAvatarUrl(value: IFieldValue<*>): String?

    fun getUserRingId(value: IFieldValue<*>): String?
}
