/*
 * install() first removes the root logger's existing handlers, so records reach SLF4J without also
 * going through JUL's own handlers.
 */
package jetbrains.jetpass.service.bean

import org.slf4j.bridge.SLF4JBridgeHandler

/**
 * Routes java.util.logging output to SLF4J.
 */
public object BridgeJUL2SLF4J {

    fun install() {
        SLF4JBridgeHandler.removeHandlersForRootLogger()
        SLF4JBridgeHandler.install()
    }
}
