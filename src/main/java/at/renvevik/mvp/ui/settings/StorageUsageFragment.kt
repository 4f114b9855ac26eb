/*
 * Shows how many entries the app's private storage holds and their total size, lets the user pick
 * how long files are kept, and offers a clear button, delegating each action to a
 * StorageUsagePresenter it creates itself. The presenter is attached when the view is ready and
 * detached when it is destroyed, and it pushes state back through the display methods.
 */
package at.renvevik.mvp.ui.settings

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import at.renvevik.R
import at.renvevik.mvp.contracts.settings.StorageUsageContract
import at.renvevik.presentation.core.BaseFragment

/**
  * Fragment to display current files size basically.
  * Allows the user to define delete interval for files.
  */
class StorageUsageFragment : BaseFragment(R.layout.fragment_storage_usage),
  StorageUsageContract.View {

  private val presenter: StorageUsageContract.Presenter = StorageUsagePresenter()
  private lateinit var radioGroup: RadioGroup
  private lateinit var clearCacheButton: Button
  private lateinit var storageFilesSizeTextView: TextView
  private lateinit var weekRadioButton: RadioButton
  private lateinit var monthRadioButton: RadioButton
  private lateinit var foreverRadioButton: RadioButton

  override fun onViewReady(inflatedView: View, args: Bundle?) {
    // Attach first, and bind views and listeners before onFirstTimeViewCreated, because that call
    // at once pushes the stored keep time and file size into the lateinit views. As the radio
    // listener is already set, checking the stored option may fire onKeepTimeChanged and write the
    // same value back.
    presenter.onAttachView(this)
    initViews(inflatedView)
    initListeners()
    presenter.onFirstTimeViewCreated(requireContext())
  }

  override fun onDestroyView() {
    super.onDestroyView()
    presenter.onDetachView()
  }

  override fun displayFilesSize(filesSize: Pair<Int?, String?>?) {
    storageFilesSizeTextView.text = getString(
      R.string.storage_usage_files_size, filesSize?.first.toString(), filesSize?.second
    )
  }

  override fun displaySelectedKeepTime(keepTime: Int) {
    // Only 7 and 30 have buttons of their own; 0 and any other stored value check the forever
    // option.
    when (keepTime) {
      StorageUsagePresenter.KEEP_TIME_WEEK -> weekRadioButton.isChecked = true
      StorageUsagePresenter.KEEP_TIME_MONTH -> monthRadioButton.isChecked = true
      else -> foreverRadioButton.isChecked = true
    }
  }

  override fun showMessage(messageId: Int) {
    Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show()
  }

  private fun initViews(view: View) {
    radioGroup = view.findViewById(R.id.keepTimeRadioGroup)
    weekRadioButton = view.findViewById(R.id.keepTimeOptionWeek)
    monthRadioButton = view.findViewById(R.id.keepTimeOptionMonth)
    foreverRadioButton = view.findViewById(R.id.keepTimeOptionForever)
    clearCacheButton = view.findViewById(R.id.clearCacheButton)
    storageFilesSizeTextView = view.findViewById(R.id.storageFilesSizeText)
  }

  private fun initListeners() {
    radioGroup.setOnCheckedChangeListener { _, id ->
      val keepTime = when (id) {
        R.id.keepTimeOptionWeek -> StorageUsagePresenter.KEEP_TIME_WEEK
        R.id.keepTimeOptionMonth -> StorageUsagePresenter.KEEP_TIME_MONTH
        else -> StorageUsagePresenter.KEEP_TIME_FOREVER
      }

      presenter.onKeepTimeChanged(keepTime)
    }

    clearCacheButton.setOnClickListener {
      presenter.onClearCacheClick()
    }
  }
}
