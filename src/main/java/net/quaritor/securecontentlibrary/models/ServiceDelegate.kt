package net.quaritor.securecontentlibrary.models

import activityresult.ActivityResultHelper
import android.app.Activity
import android.content.Context
import android.content.Intent
import net.quaritor.hub.R
import net.quaritor.securecontentlibrary.repository.LoginIntentInfo

/**
 * Data holder that carries service-specific metadata and UI helpers for a [RepositoryType].
 *
 * It provides:
 * - Service identifier ([serviceCode])
 * - Repository name ([repoName])
 * - UI resource references ([repoIconResources])
 * - Login handling metadata ([repoLoginIntentInfo])
 */
data class ServiceDelegate(
    @JvmField val serviceCode: Int,
    private val repoName: String,
    private val repoIconResources: RepoIconResources,
    private val repoLoginIntentInfo: LoginIntentInfo<Activity>? = null,
) {
    /**
     * Returns the primary UI icon resource based on authentication state.
     */
    fun getPrimaryIconRes(isAuthenticated: Boolean): Int =
        if (isAuthenticated) repoIconResources.primaryAuthenticatedIconRes()
        else repoIconResources.primaryUnauthenticatedIconRes()

    /**
     * Returns the secondary UI icon resource based on authentication state.
     */
    fun getSecondaryIconRes(isAuthenticated: Boolean): Int =
        if (isAuthenticated) repoIconResources.secondaryAuthenticatedIconRes()
        else repoIconResources.secondaryUnauthenticatedIconRes()

    /**
     * Returns the tertiary UI icon resource based on authentication state.
     */
    fun getTertiaryIconRes(isAuthenticated: Boolean): Int =
        if (isAuthenticated) repoIconResources.tertiaryAuthenticatedIconRes()
        else repoIconResources.tertiaryUnauthenticatedIconRes()

    /**
     * Returns a human-readable repository title.
     *
     * Resolution strategy:
     *  1. Prefer the filter target without its first character, if that is not empty
     *  2. Otherwise fall back to [getRepoTitle]
     */
    fun resolveRepoTitle(context: Context, filter: FileFilter?): String {
        // substring(1) drops the leading character, so a target of "/Reports" yields "Reports",
        // while a target of "/" leaves an empty string and falls back to getRepoTitle.
        return filter?.target?.substring(1)?.takeIf { it.isNotEmpty() } ?: getRepoTitle(context)
    }

    /**
     * Returns the user-friendly repository name shown in the UI.
     */
    fun getRepoTitle(context: Context): String = when (fromCode(serviceCode)) {
        // Only these two types use localized strings; every other type, including NOT_RECOGNIZED,
        // shows repoName exactly as given.
        RepositoryType.COLLATED_DATA -> context.getString(R.string.repo_title_collated)
        RepositoryType.MY_FILES -> context.getString(R.string.repo_title_my_files)
        else -> repoName
    }

    /**
     * Starts the repository-specific login activity described by [repoLoginIntentInfo].
     *
     * If [repoLoginIntentInfo] is present, an intent is built for its activity class, filled with the
     * repository data, the content entity and the action type, and launched through
     * [activityResultLauncher] with its request code. Otherwise nothing happens.
     *
     * @param context The Activity used as the base context for intent creation.
     * @param contentEntity The entity passed to the login activity.
     * @param actionType The authentication mode passed to the login activity.
     * @param activityResultLauncher The result launcher used to start the activity and receive results.
     */
    fun launchLogin(
        context: Activity,
        contentEntity: ContentEntity,
        actionType: ContentAction,
        activityResultLauncher: ActivityResultHelper,
    ) {
        // With no login info this is a silent no-op: no intent is built, nothing is launched and
        // no result comes back.
        repoLoginIntentInfo?.let {
            val addRepositoryIntent = Intent(context, it.activityClass()).apply {
                // The started activity reads extras by these exact keys, so renaming a key here
                // alone makes that value arrive as missing.
                putExtra("repo_data", contentEntity.getRepository())
                putExtra("generic_repo_data", contentEntity)
                putExtra("genericAuthenticationMode", actionType)
            }
            activityResultLauncher.launch(addRepositoryIntent, it.requestCode())
        }
    }

    companion object {
        // Lookup table mapping serviceCode to RepositoryType, built on first use.
        private val serviceMapDelegate = lazy { RepositoryType.entries.associateBy { it.serviceDelegate.serviceCode } }

        /**
         * If two types share a service code, associateBy keeps the later entry, so fromCode
         * returns that type for the code.
         */
        private val serviceMap: Map<Int, RepositoryType>
            get() = serviceMapDelegate.value

        /**
         * Looks up the RepositoryType for a numeric service code, or [RepositoryType.NOT_RECOGNIZED]
         * if the code is unknown.
         */
        @JvmStatic
        fun fromCode(serviceCode: Int): RepositoryType = serviceMap[serviceCode] ?: RepositoryType.NOT_RECOGNIZED
    }

}
