/*
 * Wraps a LogicException, passing it to the superclass and keeping it as exception.
 */
package jetbrains.charisma.persistent.draft

import jetbrains.mps.webr.runtime.templateComponent.LogicException

class DraftFlushException(val exception: LogicException): jetbrains.mps.webr.runtime.templateComponent.LogicException(exception)
