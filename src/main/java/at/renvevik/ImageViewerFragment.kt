package at.renvevik

import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View

import at.renvevik.presentation.core.BaseFragment

import com.ortiz.touch.TouchImageView

class ImageViewerFragment : BaseFragment(R.layout.fragment_image_viewer) {

	private lateinit var touchImageView: TouchImageView

	override fun onViewReady(inflatedView: View, args: Bundle?) {
		initViews(inflatedView)

		val arguments = arguments
		val filename = arguments?.getString("filename")
		filename?.let { decodeBitmap(it) }
	}

	private fun initViews(view: View) {
		touchImageView = view.findViewById(R.id.img)
	}

	private fun decodeBitmap(fileName: String) {
		val width = 1024
		val height = 1024

		// First decode with inJustDecodeBounds=true to check dimensions
		val options: BitmapFactory.Options = BitmapFactory.Options().apply {
			inJustDecodeBounds = true
		}

		// Only outWidth and outHeight are filled here, and no pixels are allocated. For an
		// unreadable file they stay negative, the size stays 1, and the decode below returns null.
		BitmapFactory.decodeFile(fileName, options)

		// Calculate inSampleSize
		var inSampleSize = 1
		// For a 4000x3000 image, the halves are 2000x1500. The loop doubles once to 2 and stops at
		// 1000 < 1024, which decodes about 2000x1500.
		if (options.outWidth > width || options.outHeight > height) {
			val halfHeight: Int = options.outHeight / 2
			val halfWidth: Int = options.outWidth / 2

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.

			while (halfHeight / inSampleSize >= height &&
					halfWidth / inSampleSize >= width) {
				inSampleSize *= 2
			}
		}

		options.inSampleSize = inSampleSize

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false
		val bitmap = BitmapFactory.decodeFile(fileName, options)
		bitmap?.let { touchImageView.setImageBitmap(it) }
	}

}
