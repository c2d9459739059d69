/*
 * Registers each project's short name plus a hyphen as a prefix-tree key. Each key maps to an
 * issue-id field value tied to that project. install keys every existing project. listen runs
 * after Spring injection and subscribes this installer to project changes through the multiplexer.
 */
package jetbrains.charisma.persistent.issue

import javax.annotation.PostConstruct

import jetbrains.charisma.keyword.issue.IssueIdFieldValue
import jetbrains.charisma.keyword.issue.IssueIdTreeKey
import jetbrains.charisma.parser.XdEntityKeywordInstaller
import jetbrains.exodus.entitystore.TransientChangesMultiplexer
import jetbrains.youtrack.api.parser.IPrefixTreeInstaller
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.parser.api.IPredicate

import kotlinx.dnq.listener.addListener
import kotlinx.dnq.query.asIterable

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class IssueIdInstaller(@Autowired issueIdTreeKey: IssueIdTreeKey) : XdEntityKeywordInstaller<XdProject, IssueIdFieldValue>(issueIdTreeKey), IPrefixTreeInstaller {
    @Autowired
    lateinit var transientChangesMultiplexer: TransientChangesMultiplexer

    override fun install() {
        install(XdProject.all().asIterable())
    }

    @PostConstruct
    override fun listen() {
        transientChangesMultiplexer.addListener(XdProject, this)
    }

    /**
     * Matches only issue-id field values whose project equals the expected one.
     */
    override fun createParamPredicate(expected: XdProject): IPredicate = IPredicate {
        it is IssueIdFieldValue && it.project == expected
    }

    /**
     * Example: short name "ABC" yields the single key ("ABC-", 0).
     */
    override fun getKey(entity: XdProject): Iterable<Pair<String, Int>> =
            listOf(Pair(entity.shortName + "-", 0))

    /**
     * Only a short-name change needs re-keying, because the key is built from the short name
     * alone.
     */
    override fun requiresUpdate(old: XdProject, current: XdProject): Boolean =
            old.shortName != current.shortName

    override fun createFieldValue(key: Pair<String, Int>, entity: XdProject): IssueIdFieldValue =
            IssueIdFieldValue(key.first, entity)
}
