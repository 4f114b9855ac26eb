/*
 * Search screen for messages: typing and filter choices go to a presenter backed by the database
 * and, when the activity has one, its service. The presenter answers through the View methods
 * here, which drive the progress bar, result list, empty-state view, filter group and toasts.
 * onViewReady builds and attaches the presenter first, then looks up views and wires listeners,
 * and only then asks the presenter to start, so its first callbacks find the views in place. Row
 * taps bypass the presenter and reach the host activity through the adapter.
 */
package at.renvevik.mvp.ui.message.search

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.RadioGroup
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import at.renvevik.MainActivity
import at.renvevik.R
import at.renvevik.db.DB
import at.renvevik.model.MessageListItem
import at.renvevik.mvp.contracts.SearchMessagesContract
import at.renvevik.presentation.core.BaseFragment

import com.google.android.material.textfield.TextInputLayout

class SearchMessagesFragment : BaseFragment(R.layout.fragment_search_messages), SearchMessagesContract.View {

    companion object {
        const val TAG = "SearchMessagesFragment"
    }

    /**
     * Created with the fragment rather than with its view, so the listener attached in onAttach is
     * already set when the recycler gets this adapter.
     */
    private val messageListAdapter: MessageListAdapter = MessageListAdapter()

    private lateinit var presenter: SearchMessagesContract.Presenter
    private lateinit var queryInputLayout: TextInputLayout
    private lateinit var filterRadioGroup: RadioGroup
    private lateinit var resultMessagesRecycler: RecyclerView
    private lateinit var emptyListView: View
    private lateinit var progressBar: View
    private lateinit var searchIcon: View

    override fun onViewReady(inflatedView: View, args: Bundle?) {
        presenter = SearchMessagesPresenter(DB.getInstance(requireActivity()))
        (requireActivity() as MainActivity).service?.let { (presenter as SearchMessagesPresenter).attachService(it) }
        presenter.onAttachView(this)
        initViews(inflatedView)
        initListeners()
        presenter.onFirstTimeViewCreated()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement the listener contract; any other host makes this cast
        // throw.
        messageListAdapter.attachListener(context as SearchMessagesContract.Listener)
    }

    override fun onDestroy() {
        super.onDestroy()
        messageListAdapter.detachListener()
        presenter.onDetachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.onDetachView()
    }

    override fun showProgress() {
        progressBar.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        progressBar.visibility = View.GONE
    }

    /**
     * Null entries from the presenter are dropped before reaching the adapter.
     */
    override fun updateMessagesList(messages: List<MessageListItem?>) {
        messageListAdapter.setData(messages.filterNotNull())
    }

    override fun changeEmptyListVisibility(isVisible: Boolean) {
        emptyListView.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun showFilters() {
        filterRadioGroup.visibility = View.VISIBLE
    }

    override fun requestContext(): Context {
        return requireContext()
    }

    override fun showMessage(messageId: Int) {
        Toast.makeText(requestContext(), messageId, Toast.LENGTH_SHORT).show()
    }


    private fun initViews(view: View) {
        queryInputLayout = view.findViewById(R.id.searchMessagesQuery)
        filterRadioGroup = view.findViewById(R.id.searchMessagesRadioGroup)
        emptyListView = view.findViewById(R.id.searchMessagesEmptyList)
        resultMessagesRecycler = view.findViewById(R.id.searchMessagesResultList)
        resultMessagesRecycler.layoutManager = LinearLayoutManager(requestContext())
        resultMessagesRecycler.adapter = messageListAdapter
        progressBar = view.findViewById(R.id.searchMessagesProgress)
        searchIcon = view.findViewById(R.id.ivSearchMessagesSearchIcon)
    }

    private fun initListeners() {
        queryInputLayout.editText?.addTextChangedListener(
            object : TextWatcher {
                // Every edit shows progress and clears the filter choice before the new query goes
                // out; hiding the progress is left to the presenter through hideProgress.
                override fun afterTextChanged(s: Editable?) {
                    showProgress()
                    // Clearing the check fires the checked-change listener below with id -1. That
                    // shows progress again but matches no filter, so only the query call reaches
                    // the presenter.
                    filterRadioGroup.clearCheck()
                    presenter.onQueryChanged(s.toString())
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    // Nop
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Nop
                }

            }
        )

        filterRadioGroup.setOnCheckedChangeListener { _, id ->
            showProgress()
            // Only the two known radio ids call the presenter; any other id just leaves progress
            // showing.
            when (id) {
                R.id.rbSearchOptionNotRead -> presenter.onNotReadSelected()
                R.id.rbSearchOptionNotConfirmed -> presenter.onNotConfirmedSelected()
            }
        }
        // The search icon works as a back button rather than starting a search, since searching
        // already happens as the text changes.
        searchIcon.setOnClickListener { requireActivity().onBackPressed() }
    }
}
