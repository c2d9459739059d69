// Stands in for the web framework's logic exception: a failure whose message is shown to the user.
package jetbrains.mps.webr.runtime.templateComponent

open class LogicException : RuntimeException {
    constructor(message: String?) : super(message)
    constructor(cause: Throwable) : super(cause.message, cause)
}
