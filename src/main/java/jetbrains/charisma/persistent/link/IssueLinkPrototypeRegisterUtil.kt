/*
 * Adds or removes, in the DNQ model metadata, the issue-to-issue association that holds the links
 * of one prototype. Registration declares an undirected association with 0..n cardinality at both
 * ends, named by the prototype's two association names. It is skipped when the outward name is
 * already present, so repeated calls add it only once. Unregistering removes it by the outward
 * name alone.
 */
package jetbrains.charisma.persistent.link

import jetbrains.exodus.query.metadata.AssociationEndCardinality
import jetbrains.exodus.query.metadata.AssociationType
import jetbrains.exodus.query.metadata.ModelMetaDataImpl
import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueLinkPrototype

object IssueLinkPrototypeRegisterUtil {

    fun registerPrototype(p: XdIssueLinkPrototype) {
        val modelMetaData = DnqUtils.getModelMetaData() as ModelMetaDataImpl
        if (!modelMetaData.hasAssociation(XdIssue.entityType, XdIssue.entityType, p.getAssociationName(true))) {
            modelMetaData.addAssociation(XdIssue.entityType, XdIssue.entityType, AssociationType.Undirected,
                    p.getAssociationName(true), AssociationEndCardinality._0_n, false, true, false, true,
                    p.getAssociationName(false), AssociationEndCardinality._0_n, false, true, false, true)
        }
    }

    fun unregisterPrototype(p: XdIssueLinkPrototype) {
        val modelMetaData = DnqUtils.getModelMetaData() as ModelMetaDataImpl
        modelMetaData.removeAssociation(XdIssue.entityType, p.getAssociationName(true))
    }
}
