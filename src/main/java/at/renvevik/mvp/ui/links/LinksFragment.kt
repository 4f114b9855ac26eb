/*
 * Shows a branding image pager above a two-level list of link groups, and starts a background
 * service task to fetch the links as soon as the view exists. Results come back as an Otto
 * LinksReceivedEvent. onLinksReceived only gets these events while the fragment is registered on
 * the application bus, between onResume and onPause. It drops groups with no links and hands the
 * rest to LinksListAdapter. The fragment is also the click listener for every nested link row, and
 * it reports each opened link through a second background task. On creation it sends a local
 * menu-update broadcast.
 */
package at.renvevik.mvp.ui.links

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import at.renvevik.R
import at.renvevik.RenvevikApplication
import at.renvevik.services.RenvevikService
import at.renvevik.ui.BrandingImagePagerAdapter
import at.renvevik.util.Utils

import com.squareup.otto.Subscribe
import com.viewpagerindicator.CirclePageIndicator

import java.util.LinkedList

/**
 * Shows links grouped per institution or assignee. Data is requested from the background task
 * BACKGROUND_TASK_SYNC_LINKS and arrives asynchronously as an Otto event.
 */
class LinksFragment : Fragment(), LinksListListener {

    // region Properties

    private var recyclerView: RecyclerView? = null
    /**
     * Shown when the event has no groups, or when every group turns out to have no links.
     */
    private var listEmptyView: TextView? = null
    private var pagerImage: ViewPager? = null
    private var pageIndicatorImg: CirclePageIndicator? = null

    /**
     * Created once per fragment instance, so it outlives view recreation; its listener is attached
     * in setupAdapters.
     */
    private val linksAdapter: LinksListAdapter = LinksListAdapter()

    // endregion

    // region Inherited Methods

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The activity is already attached by onCreate, so the non-null assertion inside
        // sendBroadcastViewRestored holds at this point.
        sendBroadcastViewRestored()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_links, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Views must be looked up before adapters are attached, and adapters must be attached
        // before the request starts, so that the result has an adapter to fill.
        initViews(view)
        setupAdapters()

        loadLinksData()
    }

    override fun onResume() {
        super.onResume()
        // Registering here and unregistering in onPause limits event delivery to the time the
        // fragment is resumed.
        RenvevikApplication.bus.register(this)
    }

    override fun onPause() {
        super.onPause()
        RenvevikApplication.bus.unregister(this)
    }

    /**
     * Called from a LinksTableAdapter row tap; the service task gets the link's id and url under
     * the keys linkId and url.
     */
    override fun onLinkClick(link: LinksTableItem) {
        val linkData = Bundle().apply {
            putLong("linkId", link.id)
            putString("url", link.url)
        }

        // Background task BACKGROUND_TASK_REPORT_OPENED_LINK reports the link click
        if (RenvevikApplication.isAppInBackground() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O on, a background app cannot start a plain service, so
            // startForegroundService is used instead, and the flag is added to the extras the
            // service receives.
            linkData.putBoolean("is_app_in_background", true)
            activity?.startForegroundService(
                Utils.prepareBackgroundTaskIntent(
                    activity,
                    RenvevikService.BACKGROUND_TASK_REPORT_OPENED_LINK,
                    linkData
                )
            )

        } else {
            // In the foreground, or below Android O, a plain start is enough; the same link data
            // is sent either way.
            activity?.startService(
                Utils.prepareBackgroundTaskIntent(
                    activity,
                    RenvevikService.BACKGROUND_TASK_REPORT_OPENED_LINK,
                    linkData
                )
            )
        }
    }

    // endregion

    // region Private Methods

    private fun initViews(parent: View) {
        pagerImage = parent.findViewById(R.id.pagerImage)
        pageIndicatorImg = parent.findViewById(R.id.pageIndicatorImage)
        recyclerView = parent.findViewById(R.id.recyclerView)
        listEmptyView = parent.findViewById(R.id.txtListEmpty)
        // The outer list scrolls vertically; each row then builds its own nested list in
        // LinksListAdapter.
        recyclerView?.layoutManager = LinearLayoutManager(parent.context)
    }

    private fun setupAdapters() {
        linksAdapter.setCallback(this)

        // The pager gets its adapter before the indicator is bound to the pager.
        pagerImage?.adapter = BrandingImagePagerAdapter(activity)
        pageIndicatorImg?.setViewPager(pagerImage)
        recyclerView?.adapter = linksAdapter
    }

    private fun sendBroadcastViewRestored() {
        val menuUpdateIntent = Intent().apply {
            addCategory("at.renvevik.menu")
            action = "at.renvevik.menu.update"
            putExtra("menuItem", 5)
        }
        // LocalBroadcastManager keeps the broadcast inside the app process; it carries the menu
        // category, the update action and a menuItem value of 5.
        LocalBroadcastManager.getInstance(activity!!).sendBroadcast(menuUpdateIntent)
    }

    private fun loadLinksData() {
        // Filled only on the background path; the other path passes null extras instead of this
        // bundle.
        val requestData = Bundle()
        // Background task BACKGROUND_TASK_SYNC_LINKS fetches the links
        if (RenvevikApplication.isAppInBackground()
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        ) {
            requestData.putBoolean("is_app_in_background", true)
            activity?.startForegroundService(
                Utils.prepareBackgroundTaskIntent(
                    activity,
                    RenvevikService.BACKGROUND_TASK_SYNC_LINKS,
                    requestData
                )
            )
        } else {
            activity?.startService(
                Utils.prepareBackgroundTaskIntent(
                    activity,
                    RenvevikService.BACKGROUND_TASK_SYNC_LINKS,
                    null
                )
            )
        }
    }

    // endregion

    // region  Otto Event Handlers

    @Subscribe
    fun onLinksReceived(event: RenvevikService.LinksReceivedEvent) {
        // When there are no groups at all, only the empty-state text is made visible and the
        // adapter is not called.
        if (event.data.size == 0) {
            listEmptyView?.visibility = View.VISIBLE
        } else {
            // Each group becomes a LinksListItem, and each of its links is copied field by field
            // into a LinksTableItem.
            val listData = LinkedList<LinksListItem>()
            for (recommendationsListItem in event.data) {
                val recommendations = LinkedList<LinksTableItem>()
                for (recommendation in recommendationsListItem.links) {
                    recommendations.add(
                        LinksTableItem(
                            recommendation.id,
                            recommendation.name,
                            recommendation.category,
                            recommendation.url,
                            recommendation.description
                        )
                    )
                }

                if (recommendations.size > 0) {
                    // The heading is the institution's name if there is an institution. Otherwise
                    // it is the first assignee's name, or an empty string when there are no
                    // assignees. For example, no institution and assignees [Ana, Bo] gives Ana.
                    listData.add(
                        LinksListItem(
                            false,
                            if (recommendationsListItem.institution != null) recommendationsListItem.institution.name else if (recommendationsListItem.assignedTo.size > 0) recommendationsListItem.assignedTo.iterator().next().name else "",
                            recommendationsListItem.name,
                            recommendations
                        )
                    )
                }
            }

            // Every item is built with isExpanded false, so each new result replaces the list with
            // all groups collapsed.
            linksAdapter.setData(listData)
            listEmptyView?.visibility = if (listData.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    // endregion

    companion object {
        /**
         * This holds the simple class name, LinksFragment, which getTAG returns.
         */
        private val TAG = LinksFragment::class.java.simpleName
        fun getTAG(): String {
            return TAG
        }
    }
}
