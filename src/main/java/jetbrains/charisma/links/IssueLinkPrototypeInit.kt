/*
 * On application start, registers every stored issue link prototype with
 * IssueLinkPrototypeRegisterUtil and then refreshes the link associations cache.
 */
package jetbrains.charisma.links

import jetbrains.charisma.persistent.link.IssueLinkPrototypeRegisterUtil
import jetbrains.charisma.persistent.link.LinkAssociationsCache
import jetbrains.youtrack.api.application.AppLifecycleListener
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import jetbrains.youtrack.persistent.cleanup.issue.BeforeDeleteIssueAppLifecycleListener
import kotlinx.dnq.query.asSequence
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("issueLinkPrototypeInit")
@LocalScoped
public class IssueLinkPrototypeInit : BeforeDeleteIssueAppLifecycleListener, AppLifecycleListener {
    @Autowired
    private lateinit var linkAssociationsCache: LinkAssociationsCache

    override fun start() {
        XdIssueLinkPrototype.all().asSequence().forEach {
            IssueLinkPrototypeRegisterUtil.registerPrototype(it)
        }

        // Runs after the loop, so the cache is refreshed once, with all prototypes already
        // registered.
        linkAssociationsCache.refresh()
    }
}
