/*
 * Resolves per-user profile objects and profile URLs. Each profile getter returns a persistent,
 * database-backed profile when the user has a search request. Otherwise it returns in-memory
 * profiles kept per HTTP session in guestProfiles, or shared fallback data when no request,
 * session or session id exists. Fetching guest data also drives a sweep: at most once a minute,
 * one caller hands the executor a task that removes expired sessions' entries and invalidates
 * those sessions. The URL getters differ only in the prefix put before "/users/<login>".
 */
package jetbrains.charisma.service

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicLong

import javax.servlet.http.HttpSession

import jetbrains.charisma.persistent.xdNotificationsConfig
import jetbrains.charisma.plugin.DisplayUserProfile
import jetbrains.charisma.plugin.GeneralUserProfile
import jetbrains.charisma.plugin.IssuesListUserProfile
import jetbrains.charisma.plugin.UserProfileService
import jetbrains.charisma.plugin.UserSearchRequest
import jetbrains.charisma.user.ImmutableNotificationsUserProfile
import jetbrains.charisma.user.InMemoryDisplayUserProfile
import jetbrains.charisma.user.InMemoryGeneralUserProfile
import jetbrains.charisma.user.InMemoryIssuesListUserProfile
import jetbrains.charisma.user.InMemoryUserSearchRequest
import jetbrains.charisma.user.NotificationsUserProfile
import jetbrains.charisma.user.PersistentDisplayUserProfile
import jetbrains.charisma.user.PersistentGeneralUserProfile
import jetbrains.charisma.user.PersistentIssuesListUserProfile
import jetbrains.charisma.user.PersistentNotificationsUserProfile
import jetbrains.charisma.user.PersistentSearchRequest
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.xdLoggedInUserOrNull
import jetbrains.youtrack.persistent.searchRequest

import mu.KLogging

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

import webr.framework.controller.BaseApplication

@LocalScoped
@Service("userProfileService")
open class UserProfileServiceImpl : UserProfileService {

    // store preliminary issue list options for unregistered users in memory
    val guestProfiles = ConcurrentHashMap<String, GuestData>()
    /**
     * Earliest time, in epoch milliseconds, for the next sweep. It holds Long.MAX_VALUE while a
     * sweep is queued or running, so no second sweep starts.
     */
    private val nextCleanUp = AtomicLong(System.currentTimeMillis() + 60 * 1000)

    /**
     * Looked up from the service locator on every access rather than injected.
     */
    private val quartzThreadExecutor : Executor get() = ServiceLocator.getBean("quartzThreadExecutor") as Executor

    /**
     * Shared fallback returned when there is no session. It is never put in guestProfiles, and its
     * null session makes isReadyToDie false and kill do nothing.
     */
    private val NO_SESSION_DATA: GuestData = GuestData()

    override fun isProfileAccessible(operation: Operation, user: XdUser): Boolean {
         // A user can always reach their own profile. Otherwise the logged-in user needs the given
         // operation on the user entity type, and with nobody logged in the result is false.
         val loggedInUser = xdLoggedInUserOrNull
        return loggedInUser == user || (loggedInUser?.hasPermission(XdUser.entityType, operation) ?: false)
    }

    override fun getProfileUrl(user: XdUser): String {
        // Inside a request the prefix is the servlet context path: for context path "/youtrack"
        // and login "admin" the result is "/youtrack/users/admin". Outside a request the
        // configured base URL is used instead.
        val prefix = if (BaseApplication.isInsideRequestProcessing()) {
            BaseApplication.getRequest()!!.contextPath
        } else {
            xdNotificationsConfig.baseUrl
        }
        return prefix + getUrlOfProfile(user)
    }

    override fun getRelativeProfileUrl(user: XdUser): String {
        return locationService.contextPath + getUrlOfProfile(user)
    }

    @Autowired
    private lateinit var locationService : YoutrackLocationService

    override fun getAbsoluteProfileUrl(user: XdUser): String {
        return locationService.absolutePath + getUrlOfProfile(user)
    }

    private fun getUrlOfProfile(user: XdUser) = "/users/" + user.login

    override fun getNotificationProfileUrl(user: XdUser): String {
        return getProfileUrl(user) + "?tab=notifications"
    }

    override fun getGeneralUserProfile(user: XdUser?): GeneralUserProfile {
        // Guest data is chosen both for a null user and for a user without a search request.
        return if (user != null && hasPersistentProfile(user)) {
            PersistentGeneralUserProfile(user)
        } else {
            getGuestData().generalProfile
        }
    }

    override fun getDisplayUserProfile(user: XdUser?): DisplayUserProfile {
        return if (user != null && hasPersistentProfile(user)) {
            PersistentDisplayUserProfile(user)
        } else {
            getGuestData().displayProfile
        }
    }

    override fun getIssuesListUserProfile(user : XdUser): IssuesListUserProfile {
        return if (hasPersistentProfile(user)) {
            PersistentIssuesListUserProfile(user)
        } else {
            getGuestData().issuesListProfile
        }
    }

    /**
     * Users without a persistent profile all share one immutable notifications profile instead of
     * per-session data.
     */
    override fun getNotificationsProfile(user: XdUser): NotificationsUserProfile {
        return if (hasPersistentProfile(user)) {
            PersistentNotificationsUserProfile(user)
        } else {
            IMMUTABLE_NOTIFICATIONS_PROFILE
        }
    }

    override fun getSearchRequest(user: XdUser): UserSearchRequest {
        return if (hasPersistentProfile(user)) {
            // If hasSearchRequest is true but the searchRequest property is null, this throws
            // IllegalArgumentException instead of falling back to guest data.
            user.searchRequest?.let { PersistentSearchRequest(user, it) }
                    ?: throw IllegalArgumentException("User ${user.login} has no persistent search request, while it declared as it has one")
        } else {
            getGuestData().searchRequest
        }
    }

    private fun getGuestData(): GuestData {
        // A missing request, session or id each yields the shared NO_SESSION_DATA, so callers
        // always get an object back.
        val request = BaseApplication.getRequest() ?: return NO_SESSION_DATA
        val session: HttpSession = request.session ?: return NO_SESSION_DATA
        val sessionId = session.id ?: return NO_SESSION_DATA
        val now = System.currentTimeMillis()
        // computeIfAbsent creates at most one GuestData per session id, even under concurrent
        // requests.
        val result = guestProfiles.computeIfAbsent(sessionId) { GuestData(session) }
        val nextCommitVal = nextCleanUp.get()
        // The compare-and-set to Long.MAX_VALUE lets exactly one thread win once the deadline has
        // passed. The other threads see a changed value or a future time and skip scheduling.
        if (nextCommitVal < now && nextCleanUp.compareAndSet(nextCommitVal, Long.MAX_VALUE)) {
            quartzThreadExecutor.execute {
                transactional {
                    val time = System.currentTimeMillis()
                    val victims = ArrayList<GuestData>(10)
                    // Expired entries are collected and removed while holding the map's monitor.
                    // Their sessions are invalidated afterwards, outside the lock.
                    synchronized(guestProfiles) {
                        val itr = guestProfiles.values.iterator()
                        while (itr.hasNext()) {
                            val victim = itr.next()
                            if (victim.isReadyToDie(time)) {
                                victims.add(victim)
                                itr.remove()
                            }
                        }
                    }
                    for (victim in victims) {
                        victim.kill()
                    }
                    // The sweep runs inside a transaction and flushes it before the next deadline
                    // is set.
                    flush()
                }
                // The next deadline counts from the end of this sweep, not from when it was
                // scheduled.
                nextCleanUp.set(System.currentTimeMillis() + 60 * 1000)
            }
        }
        return result
    }

    /**
     * A stored search request is the only marker that separates users with persistent profiles
     * from the rest.
     */
    private fun hasPersistentProfile(user: XdUser): Boolean {
        return user.hasSearchRequest()
    }

    companion object : KLogging() {
        private val IMMUTABLE_NOTIFICATIONS_PROFILE: NotificationsUserProfile = ImmutableNotificationsUserProfile()
    }

    /**
     * Holds one session's in-memory profiles. Being an inner class, each instance belongs to this
     * service instance.
     */
    inner class GuestData(val session: HttpSession? = null) {
        val generalProfile: GeneralUserProfile = InMemoryGeneralUserProfile()
        val displayProfile: DisplayUserProfile = InMemoryDisplayUserProfile()
        val issuesListProfile: IssuesListUserProfile = InMemoryIssuesListUserProfile()
        val searchRequest: UserSearchRequest = InMemoryUserSearchRequest()

        /**
         * Any failure while invalidating, such as a session that was already invalidated, is
         * swallowed so the sweep can go on.
         */
        fun kill() {
            if (session != null) {
                try {
                    session.invalidate()
                } catch (t: Throwable) {
                    // ignore
                }
            }
        }

        fun isReadyToDie(now: Long): Boolean {
            // Expiry is last access plus the timeout in seconds times 1000. For example, last
            // access at 1,000,000 ms with an 1800 s timeout expires once now is past 2,800,000 ms.
            // A null session never expires.
            return session != null && try {
                session.lastAccessedTime + session.maxInactiveInterval * 1000L < now
            } catch (ignore: Exception) {
                // a session that can no longer be queried is treated as expired
                true
            }
        }
    }
}
