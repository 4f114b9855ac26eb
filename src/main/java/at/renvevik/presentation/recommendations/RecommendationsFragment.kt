/*
 * Shows a list of recommended links in a RecyclerView and mirrors the load state of the view
 * model's recommendationData. onViewReady binds the views, attaches the adapter with this fragment
 * as its click callback and sends an in-process menu broadcast. initViewModel observes the data
 * and then asks the view model to load. Loading shows the progress bar; success hides the empty
 * text and fills the adapter; an empty-data error shows the empty text and clears the list, while
 * other errors only toast. Tapping a link marks it opened, then tries to open its URL in another
 * app.
 */
package at.renvevik.presentation.recommendations

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import at.renvevik.R
import at.renvevik.domain.Resource
import at.renvevik.domain.error.entities.ErrorEntity
import at.renvevik.extensions.toastSh
import com.google.android.material.progressindicator.LinearProgressIndicator
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class RecommendationsFragment :
    BaseFragment<RecommendationsViewModel>(R.layout.fragment_links),
    LinksListListener {

    companion object {
        const val TAG = "RecommendationFragment"
    }

    override val viewModel: RecommendationsViewModel by viewModels()

    private var recyclerView: RecyclerView? = null
    private var listEmptyView: TextView? = null
    private var progressBar: LinearProgressIndicator? = null

    /**
     * Created once per fragment instance, while the view references above are rebound each time
     * initViews runs.
     */
    private val linksAdapter = LinksListAdapter()

    override fun onViewReady(inflatedView: View, args: Bundle?) {
        initViews(inflatedView)
        setupAdapters()
        updateMenuIcon()
    }

    override fun initViewModel() {
        viewModel.run {
            // Tied to viewLifecycleOwner, so updates stop when the view is destroyed.
            recommendationData.observe(viewLifecycleOwner) { response ->
                if (response is Resource.Loading) {
                    progressBar?.isVisible = true
                } else if (response is Resource.Success) {
                    listEmptyView?.isGone = true
                    // isInvisible keeps the bar's layout space, unlike isGone used for the empty
                    // text.
                    progressBar?.isInvisible = true
                    linksAdapter.setData(response.data)
                } else if (response is Resource.Error) {
                    progressBar?.isInvisible = true
                    if (response.error is ErrorEntity.EmptyDataError) {
                        listEmptyView?.isVisible = true
                        // Clears rows left over from an earlier successful load.
                        linksAdapter.setData(emptyList())
                    } else {
                        toastSh(getString(R.string.sync_error))
                    }
                }
            }
            // Requested only after the observer is registered above.
            loadRecommendations()
        }
    }

    private fun initViews(view: View) {
        recyclerView = view.findViewById(R.id.rvRecommendationsList)
        listEmptyView = view.findViewById(R.id.tvEmptyRecommendations)
        progressBar = view.findViewById(R.id.lpiRecommendationProgress)
    }

    private fun setupAdapters() {
        linksAdapter.setCallback(this)
        recyclerView?.adapter = linksAdapter
    }

    private fun updateMenuIcon() {
        val intent = Intent()
        intent.addCategory("at.renvevik.menu")
        intent.action = "at.renvevik.menu.update"
        intent.putExtra("menuItem", 5)
        // LocalBroadcastManager delivers only to receivers registered in this process.
        LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(intent)
    }

    override fun onLinkClick(link: LinksTableItem) {
        // Marked before launching, so the link counts as opened even when no app can handle it.
        viewModel.markLinkAsOpened(link.id)
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(link.url)
        try {
            startActivity(i)
        } catch (e: ActivityNotFoundException) {
            // No installed app can open this link; the tap has no further effect.
        }
    }
}
