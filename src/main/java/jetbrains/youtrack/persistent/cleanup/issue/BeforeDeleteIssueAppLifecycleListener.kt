package jetbrains.youtrack.persistent.cleanup.issue

import jetbrains.youtrack.api.application.AppLifecycleListener

/**
 * A lifecycle listener that is started before the listeners that clean up deleted issues, since
 * they rely on what it sets up.
 */
interface BeforeDeleteIssueAppLifecycleListener : AppLifecycleListener
