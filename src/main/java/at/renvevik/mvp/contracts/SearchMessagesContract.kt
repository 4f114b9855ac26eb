package at.renvevik.mvp.contracts

import android.content.Context

import at.renvevik.model.MessageListItem

interface SearchMessagesContract {
    interface View : BaseContract.View {
        fun showProgress()
        fun hideProgress()

        /**
         * Entries in the list may be null.
         */
        fun updateMessagesList(messages: List<MessageListItem?>)
        /**
         * True shows the empty-list state, false hides it.
         */
        fun changeEmptyListVisibility(isVisible: Boolean)

        fun showFilters()

        /**
         * Used to access that context that was provided by the fragment.
         * @return Context of the fragment.
         */
        fun requestContext(): Context
    }

    /**
     * Kept apart from View so result clicks can go to a receiver other than the view.
     */
    interface Listener {
        /**
         * Handles clicks on the messages in the result list.
         * @param messageId ID of the message that was clicked.
         */
        fun onResultMessageClick(messageId: Long)
    }

    interface Presenter : BaseContract.Presenter<View> {
        fun onFirstTimeViewCreated()

        /**
         * The query may be null.
         */
        fun onQueryChanged(query: String?)

        fun onNotReadSelected()
        fun onNotConfirmedSelected()
    }
}
