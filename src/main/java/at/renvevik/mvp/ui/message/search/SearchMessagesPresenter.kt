/*
 * Runs message searches for a view. Query text and filter selections become SearchBody values
 * pushed into a subject, which is debounced, sent to the service, converted to list items and
 * delivered on the main thread. onFirstTimeViewCreated needs db to be set and must subscribe
 * before any input, since the PublishSubject drops earlier events. Without attachService, every
 * search yields nothing. The role flag read from db decides whether filters are shown and how
 * feedback, acknowledgement and student names appear.
 */
package at.renvevik.mvp.ui.message.search

import at.renvevik.db.DB
import at.renvevik.model.MessageListItem
import at.renvevik.model.NormalMessage
import at.renvevik.model.SickLeaveMessage
import at.renvevik.model.Student
import at.renvevik.mvp.contracts.SearchMessagesContract
import at.renvevik.mvp.ui.base.BasePresenter
import at.renvevik.services.RenvevikService
import at.renvevik.util.Utils

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject

import java.util.concurrent.TimeUnit

import org.apache.commons.lang3.StringUtils

class SearchMessagesPresenter(private var db: DB?) : BasePresenter<SearchMessagesContract.View>(), SearchMessagesContract.Presenter {

    private var service: RenvevikService? = null

    /**
     * Assigned from db in onFirstTimeViewCreated, so reading it earlier throws.
     */
    private lateinit var personFields: DB.PersonFields
    /**
     * True when the user roles contain "teacher" or "administration"; it changes the results of
     * the feedback, acknowledgement and student-name helpers.
     */
    private var isTeacherOrAdmin: Boolean = false

    /**
     * Holds the last query so that filter selections search with the same text. An empty string is
     * stored as null.
     */
    private var searchQuery: String? = null
    private val searchSubject: PublishSubject<SearchBody> = PublishSubject.create()

    override fun onDetachView() {
        super.onDetachView()

        service = null
        db = null
    }

    fun attachService(service: RenvevikService) {
        this.service = service
    }

    override fun onFirstTimeViewCreated() {
        // db!! throws if called after onDetachView has cleared db.
        personFields = db!!.self
        val roles = db!!.userRoles
        isTeacherOrAdmin = roles.contains("teacher") || roles.contains("administration")
        if (isTeacherOrAdmin) {
            view?.showFilters()
        }

        // Search requests are debounced; a newer request replaces a pending one.
        searchSubject.debounce(1500, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .switchMap { body ->
                    service?.searchForMessages(body.query, body.notRead, body.notConfirmed)
                            ?.onErrorResumeNext { tr: Throwable ->
                                AndroidSchedulers.mainThread().scheduleDirect { onSearchError(tr) }
                                // A failing service call becomes an empty stream, so the outer
                                // subscription survives for later searches. The error is reported
                                // on the main thread, where it hides the progress indicator.
                                Observable.empty<List<RenvevikService.GetMessageResult>>()
                            }
                            ?: Observable.empty<List<RenvevikService.GetMessageResult>>()
                }
                .map { convertMessages(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterNext {
                    // Runs after each result reaches onSearchSuccess, hiding progress once per
                    // delivered search.
                    view?.hideProgress()
                }
                .subscribe({ this.onSearchSuccess(it) }, { this.onSearchError(it) })
    }

    override fun onQueryChanged(query: String?) {
        searchQuery = query?.ifEmpty { null }
        // Typing sends both flags as false, so it clears any filter chosen before.
        searchSubject.onNext(SearchBody(query = searchQuery))
    }

    override fun onNotReadSelected() {
        // Only notRead is set here, so choosing this filter turns off the not-confirmed one.
        searchSubject.onNext(SearchBody(query = searchQuery, notRead = true))
    }

    override fun onNotConfirmedSelected() {
        searchSubject.onNext(SearchBody(query = searchQuery, notConfirmed = true))
    }

    private fun onSearchSuccess(messages: List<MessageListItem>) {
        view?.updateMessagesList(messages)
        view?.changeEmptyListVisibility(messages.isEmpty())
    }

    private fun onSearchError(tr: Throwable) {
        view?.hideProgress()
    }

    private fun convertMessages(messages: List<RenvevikService.GetMessageResult>): List<MessageListItem> {
        val messagesController = mutableListOf<MessageListItem>()
        messages.forEach { message ->
            val nmessage = message.`object`
            // Arguments are positional and must keep the MessageListItem constructor order.
            messagesController += MessageListItem(
                    nmessage.id,
                    nmessage.type,
                    Utils.formatPersonName(nmessage.sender),
                    Utils.getMessageSubject(nmessage, view?.requestContext()),
                    getMessageReason(message),
                    getMessageRegards(message),
                    message.read,
                    getFeedbackMode(message),
                    getFeedbackGiven(message),
                    nmessage.isAcknowledgementRequested,
                    getAcknowledgeStatus(message),
                    message.adultCanAnswer,
                    false
            )
        }
        return messagesController
    }


    private fun getMessageReason(message: RenvevikService.GetMessageResult): String? {
        val nmessage = message.`object`
        if (nmessage is SickLeaveMessage) {
            return nmessage.reason
        }

        return null
    }

    private fun getMessageRegards(message: RenvevikService.GetMessageResult): String? {
        val nmessage = message.`object`
        if (nmessage is NormalMessage) {
            if (nmessage.regardsCommGroups.isNotEmpty()) {
                // Comm groups take precedence over institutions, and both over students. For
                // example, groups named A and B give "A, B". A NormalMessage with neither falls
                // through to the student list.
                return StringUtils.join(nmessage.regardsCommGroups.map { communicationGroup -> communicationGroup.name }, ", ")
            } else if (nmessage.regardsInstitutions.isNotEmpty()) {
                return StringUtils.join(nmessage.regardsInstitutions.map { inst -> inst.name }, ", ")
            }
        }
        val students = message.`object`.students
        return generateStudentsList(students)
    }

    private fun getFeedbackMode(message: RenvevikService.GetMessageResult): String? {
        // Outgoing messages show no feedback mode to users who are not teachers or admins.
        if (message.direction == "outgoing" && !isTeacherOrAdmin) {
            return null
        }
        return message.`object`.feedbackMode
    }

    private fun getFeedbackGiven(message: RenvevikService.GetMessageResult): Boolean {
        // For a teacher or admin, incoming messages report whether feedbackGiven exists, and
        // outgoing ones always report true. For everyone else, the result equals feedbackGiven !=
        // null.
        val incoming = message.direction == "incoming"
        if (incoming && isTeacherOrAdmin) {
            return message.feedbackGiven != null
        }

        if (isTeacherOrAdmin) {
            return true
        }

        // From this point on only parents.
        if (message.feedbackGiven != null && message.adultCanAnswer) {
            return true
        }

        return message.feedbackGiven != null
    }

    private fun getAcknowledgeStatus(message: RenvevikService.GetMessageResult): Boolean {
        // Always false when acknowledgement was not requested. Otherwise, teachers and admins
        // always see true.
        return message.`object`.isAcknowledgementRequested && (message.acknowledged || isTeacherOrAdmin)
    }

    private fun generateStudentsList(students: Set<Student>): String {
        val studentList = mutableListOf<String>()
        students.forEach { student: Student ->
            if (isTeacherOrAdmin) {
                studentList.add(Utils.getStudentName(student))
            } else if (db != null && db!!.isUserParentOfStudent(student)) studentList.add(Utils.getStudentName(student))
        }

        val nlb = StringBuilder()
        studentList.forEach { s: String ->
            val studentColor = Utils.generateChildColorHTML(s)
            // Each name is wrapped in a font tag coloured by generateChildColorHTML and followed
            // by ", ".
            nlb.append("<font color=\"#").append(studentColor).append("\">")
            nlb.append(s)
            nlb.append("</font>, ")
        }
        // Removes the trailing ", ". With one name "Ana", the result is a single font tag around
        // Ana. No names give an empty string.
        if (nlb.length > 2) {
            nlb.deleteCharAt(nlb.length - 1)
            nlb.deleteCharAt(nlb.length - 1)
        }
        return nlb.toString()
    }

    /**
     * Defaults mean that each event sets at most one filter.
     */
    private class SearchBody(val query: String? = null, val notRead: Boolean = false, val notConfirmed: Boolean = false)
}
