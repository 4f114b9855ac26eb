/*
 * Lets the user close an absence by picking a final date and whether it was excused, then hands
 * the request to the activity's background sync task and reacts to that task's broadcast result.
 * Fragment arguments seed the message id and the start date. The date picker can replace that
 * date. The button packages the id, the date in seconds and the excused flag. The receiver is
 * registered only between onResume and onPause, so results arriving while paused produce no toast.
 */
package at.renvevik

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.format.DateFormat
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioGroup

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import at.renvevik.dialogs.DatePickerDialogFragment
import at.renvevik.extensions.toastL
import at.renvevik.extensions.toastSh
import at.renvevik.presentation.core.BaseFragment
import at.renvevik.services.RenvevikService

import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class CloseAbsenceFragment : BaseFragment(R.layout.fragment_close_absence, false) {

	private var finalBis: Date? = null
	private var messageId: Long = 0
	private lateinit var txtFinalBis: EditText
	private lateinit var closeAbsenceButton: Button
	private lateinit var rdReason: RadioGroup

	private val serviceBroadcastReceiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent) {
			val taskId = intent.getIntExtra("taskId", -1)
			// Other tasks broadcast on the same action, so only close-absence results are handled
			// here.
			if (taskId == RenvevikService.BACKGROUND_TASK_CLOSE_ABSENCE) {
				if (intent.getBooleanExtra("success", false)) {
					toastSh(getString(R.string.absence_was_closed_toast))
					(requireActivity() as MainActivity).onOpenAbsenceList()
				} else {
					toastL(getString(R.string.error_closing_absence))
				}
			}
		}
	}

	override fun onViewReady(inflatedView: View, args: Bundle?) {
		loadArgs()
		initViews(inflatedView)
		initListeners()
	}

	private fun loadArgs() {
		val args = arguments

		if (args != null) {
			// Falls back to -1 when the argument is absent.
			messageId = args.getLong("messageId", -1L)
			// The incoming value is in seconds, so it is scaled to milliseconds for Date; for
			// example, 1000 becomes 1,000,000 ms.
			finalBis = Date(args.getLong("vonDate") * 1000)
		}
	}

	private fun initViews(view: View) {
		txtFinalBis = view.findViewById(R.id.txtFinalBis)
		// The date is shown as a hint rather than as text, so the field itself stays empty.
		txtFinalBis.hint = DateFormat.getDateFormat(activity).format(finalBis)

		rdReason = view.findViewById(R.id.rdExcuse)
		closeAbsenceButton = view.findViewById(R.id.btnCloseAbsence)
	}

	private fun initListeners() {
		txtFinalBis.setOnClickListener {
			val calendar = Calendar.getInstance()
			if (finalBis != null)
				calendar.time = finalBis
			val fragment = DatePickerDialogFragment.newInstance(
					DatePickerDialogFragment.ArgsBuilder()
							.putYear(calendar[Calendar.YEAR])
							.putMonth(calendar[Calendar.MONTH])
							.putDay(calendar[Calendar.DAY_OF_MONTH])
			)

			fragment.setListener { view, year, month, dayOfMonth ->
				onDateSet(txtFinalBis, year, month, dayOfMonth)
			}
			fragment.show(parentFragmentManager, DatePickerDialogFragment.TAG)
		}

		closeAbsenceButton.setOnClickListener {
			// With no reason chosen, the click does nothing and no task is started.
			if (rdReason.checkedRadioButtonId == -1)
				return@setOnClickListener

			// Only the first child of the radio group counts as excused; every other position is
			// sent as unexcused.
			val excused = rdReason.indexOfChild(rdReason.findViewById(rdReason.checkedRadioButtonId)) == 0
			val args = Bundle().apply {
				putLong("messageId", messageId)
				// Converts back to seconds, the same unit loadArgs read.
				putLong("finalBis", finalBis!!.time / 1000)
				putBoolean("excused", excused)
			}
			(requireActivity() as MainActivity).doDataSyncTask(RenvevikService.BACKGROUND_TASK_CLOSE_ABSENCE, args)
		}
	}

	fun onDateSet(v: EditText, year: Int, month: Int, day: Int) {
		// Uses midnight of the chosen day, and month stays zero-based like the Calendar.MONTH
		// value given to the picker.
		val calendar = GregorianCalendar(year, month, day, 0, 0, 0)
		val df: java.text.DateFormat = DateFormat.getDateFormat(activity)

		if (v == txtFinalBis) {
			finalBis = calendar.time
			v.hint = df.format(finalBis)
		}
	}

	override fun onResume() {
		super.onResume()
		val filter = IntentFilter()
		filter.addAction("at.renvevik.service.result")
		filter.addCategory("at.renvevik.service")
		LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(serviceBroadcastReceiver, filter)
	}

	override fun onPause() {
		super.onPause()
		LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(serviceBroadcastReceiver)
	}

	companion object {
		const val TAG = "CloseAbsenceFragment"
	}

}
