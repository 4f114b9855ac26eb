/*
 * Holds display data for one homework entry: an id, names, due text, response-button and counter
 * flags, the homework text, attachments and an expanded flag.
 */
package at.renvevik.mvp.ui.homework

import at.renvevik.db.DB

import java.util.ArrayList

/**
 * Only isExpanded can change after construction; respondedText and respondedRatio are the only
 * nullable fields.
 */
class HomeworkListItem 
        (
        val homeworkId: Long,
        var isExpanded: Boolean,
        val  classOrStudentName: String,
        val   isRespondButtonShown: Boolean,
        val   isRespondButtonEnabled: Boolean,
        val   isRespondCounterShown: Boolean,
        val   teacherName: String,
        val   dueTo: String,
        val   respondedText: String?,
        val   respondedRatio: String?,
        val   homeworkText: String,
        val   attachments: ArrayList<DB.AttachmentFields>
        )
