package jetbrains.youtrack.gaprest.exception

import javax.ws.rs.BadRequestException
import javax.ws.rs.ForbiddenException
import javax.ws.rs.NotAuthorizedException
import javax.ws.rs.NotFoundException
import javax.ws.rs.core.Response
import jetbrains.youtrack.core.l10n.localizer

/**
 * A REST failure (a Throwable) whose message is looked up by key in the user's locale; [code] is the error code
 * of the JSON error body, [field] the entity field it concerns, if any.
 */
interface LocalizedRestException {
    val status: Response.Status
    val code: String
    val field: String?
        get() = null
}

internal fun localize(key: String, args: Array<out Any?>) = localizer.localizedMsg(key, *args)

open class LocalizedBadRequestException(key: String, vararg args: Any?) : BadRequestException(localize(key, args)), LocalizedRestException {
    override val status get() = Response.Status.BAD_REQUEST
    override val code get() = "bad_request"
}

open class LocalizedForbiddenException(key: String, vararg args: Any?) : ForbiddenException(localize(key, args)), LocalizedRestException {
    override val status get() = Response.Status.FORBIDDEN
    override val code get() = "forbidden"
}

open class LocalizedNotFoundException(key: String, vararg args: Any?) : NotFoundException(localize(key, args)), LocalizedRestException {
    override val status get() = Response.Status.NOT_FOUND
    override val code get() = "not_found"
}

open class LocalizedNotAuthorizedException(key: String, vararg args: Any?) : NotAuthorizedException(localize(key, args), Response.status(Response.Status.UNAUTHORIZED).build()), LocalizedRestException {
    override val status get() = Response.Status.UNAUTHORIZED
    override val code get() = "unauthorized"
}

/**
 * A bad value of one field of an entity of type [entityClass], such as a missing required field.
 */
open class LocalizedFieldException(override val field: String, val entityClass: Class<*>, override val code: String = invalidFieldError(entityClass, field),
                                   messageKey: String, vararg args: Any?) : BadRequestException(localize(messageKey, args)), LocalizedRestException {
    override val status get() = Response.Status.BAD_REQUEST
}
