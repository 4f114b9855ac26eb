/*
 * Reads and writes the file keep interval in AppConfiguration under "keep_files_duration", and
 * measures the entries directly under the private storage root. onFirstTimeViewCreated must run
 * first, since it sets the lateinit context and config used by every other method.
 */
package at.renvevik.mvp.ui.settings

import android.content.Context
import at.renvevik.R
import at.renvevik.core.AppConfiguration
import at.renvevik.core.Configuration
import at.renvevik.mvp.contracts.settings.StorageUsageContract
import at.renvevik.mvp.ui.base.BasePresenter
import at.renvevik.util.Utils
import java.io.File
import java.text.DecimalFormat

/**
  * Presenter class which counts current files size and allows to change time interval in which
  * saved files will be deleted. Provides callbacks to change settings value.
  */
class StorageUsagePresenter : BasePresenter<StorageUsageContract.View>(),
  StorageUsageContract.Presenter {

  private lateinit var context: Context
  private lateinit var appConfig: Configuration

  override fun onFirstTimeViewCreated(context: Context) {
    this.context = context
    appConfig = AppConfiguration(context)
    view?.displaySelectedKeepTime(appConfig.getInt("keep_files_duration", KEEP_TIME_FOREVER))
    view?.displayFilesSize(countFiles())
  }

  override fun onKeepTimeChanged(newTime: Int) {
    appConfig.put("keep_files_duration", newTime)
  }

  override fun onClearCacheClick() {
    Utils.clearInternalStorage(context)
    view?.displayFilesSize(countFiles())
    view?.showMessage(R.string.storage_usage_success)
  }

  /**
   * Each entry of the root counts once, file or folder, and its length is divided by 1024 in whole
   * numbers before the float division: 3,000,000 bytes gives 2929, then 2.86. With no root or no
   * entries, the result is 0 and "0".
   */
  private fun countFiles(): Pair<Int, String> {
    var foldersCount = 0
    var totalFilesSize = 0f
    Utils.getStorageRoot(context, Utils.STORAGE_PRIVATE)?.let { File(it).listFiles() }?.forEach {
      foldersCount += 1
      totalFilesSize += it.length() / 1024 / 1024.0f
    }

    val decimalFormat = DecimalFormat("#.##")
    val filesSize = decimalFormat.format(totalFilesSize)
    return Pair(foldersCount, filesSize)
  }

  companion object {
    const val KEEP_TIME_FOREVER = 0
    const val KEEP_TIME_WEEK = 7
    const val KEEP_TIME_MONTH = 30
  }
}
