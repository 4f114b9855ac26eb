package at.renvevik.presentation.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import at.renvevik.databinding.WelcomeHeaderBinding

/**
 * Header of the start, login and registration screens: the logo and, once the developer mode
 * shows it, the host of the selected server.
 */
class WelcomeHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {
    private val binding = WelcomeHeaderBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        changeHostVisibility(false)
    }

    fun changeHostName(name: String) {
        binding.tvStartServerHost.text = name
    }

    fun changeHostVisibility(visible: Boolean) {
        binding.tvStartServerHost.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setLogoClickListener(listener: () -> Unit) {
        binding.ivStartImageLogo.setOnClickListener { listener() }
    }

    fun setServerClickListener(listener: () -> Unit) {
        binding.tvStartServerHost.setOnClickListener { listener() }
    }
}
