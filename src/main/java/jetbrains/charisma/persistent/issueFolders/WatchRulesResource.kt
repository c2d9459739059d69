/*
 * Exposes the root sequence of XdWatchRule entities from the gap store under the path watchRules,
 * mapping each one onto WatchRule.
 */
package jetbrains.charisma.persistent.issueFolders

import javax.ws.rs.Path

import jetbrains.charisma.main.gapStoreProvider
import jetbrains.youtrack.gaprest.db.mapping.SimpleTypeMapping
import jetbrains.youtrack.gaprest.db.resource.XodusRootEntitySequenceResource
import jetbrains.youtrack.persistent.XdWatchRule

@Path("watchRules")
class WatchRulesResource : XodusRootEntitySequenceResource(gapStoreProvider, SimpleTypeMapping(XdWatchRule.Companion, WatchRule::class.java))
