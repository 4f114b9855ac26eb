/*
 * Sets up process-wide state at application start: vector drawable compatibility, a lifecycle
 * observer for background detection, file logging, PRNG fixes and the icon font. It then writes
 * bundled branding drawables as PNG files under the app's files directory, logging any failure
 * instead of stopping startup. The base class onCreate is called last. A static Otto bus, confined
 * to the main thread, is shared with screens such as the message list.
 */
package at.renvevik;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.ProcessLifecycleOwner;

import at.renvevik.presentation.core.BaseApplication;
import at.renvevik.util.AppLifeCycleObserver;
import at.renvevik.util.FileLoggingTree;
import at.renvevik.util.PRNGFixes;

import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import timber.log.Timber;

public class RenvevikApplication extends BaseApplication {
	private static final String TAG = RenvevikApplication.class.getSimpleName();

	/**
	 * With ThreadEnforcer.MAIN, register, unregister and post throw when called off the main
	 * thread.
	 */
	public static Bus bus = new Bus(ThreadEnforcer.MAIN);

	/**
	 * Set in onCreate; isAppInBackground depends on it having been set.
	 */
	private static AppLifeCycleObserver lifeCycleObserver;

	@Override
	public void onCreate() {
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

		lifeCycleObserver = new AppLifeCycleObserver();
		ProcessLifecycleOwner.get().getLifecycle().addObserver(lifeCycleObserver);

		Timber.plant(new FileLoggingTree(this));

		try {
			PRNGFixes.apply();
			Timber.tag(TAG).d("PRNGFix applied");
		} catch (Exception e) {
			Timber.tag(TAG).e(e);
		}

		// init auxiliary libs
		Iconify.with(new FontAwesomeModule());

		try {
			final File brandingDir = new File(this.getFilesDir(), "branding");
			if (!brandingDir.exists()) {
				brandingDir.mkdir();
			}

			// The logo is rewritten on every start, because FileOutputStream replaces an existing
			// file.
			copyDrawable(R.drawable.logo, brandingDir, "logoSmall_0.png");

			copyHeaderImages(brandingDir, "header_administration", "top_img_management");
			copyHeaderImages(brandingDir, "header_teacher", "top_img_teachers");
			copyHeaderImages(brandingDir, "header_parent", "top_img_parents");
			copyHeaderImages(brandingDir, "header_pto", "top_img_pto");
			copyHeaderImages(brandingDir, "header_student", "top_img_students");
		} catch (Exception e) {
			Timber.tag(TAG).e(e);
		}

		super.onCreate();
	}

	public static boolean isAppInBackground() {
		return lifeCycleObserver.isBackground();
	}

	/**
	 * Copies numbered header drawables only when the folder does not exist yet, so an existing
	 * folder is never refreshed. For example, the variant "top_img_teachers" looks up
	 * "top_img_teachers_01", "_02" and so on, and writes them as "1_0.png", "2_0.png"; it stops at
	 * the first missing name or after 99.
	 */
	private void copyHeaderImages(File brandingDir, String folder, String variant) throws Exception {
		final File headerDir = new File(brandingDir, folder);
		if (!headerDir.exists()) {
			headerDir.mkdir();

			final Resources res = getResources();
			try {
				for (int i = 1; i < 100; i++) {
					int resourceId = res.getIdentifier(String.format(Locale.US, "%s_%02d", variant, i), "drawable", getPackageName());
					if (resourceId == 0) {
						break;
					}

					copyDrawable(resourceId, headerDir, String.format(Locale.US, "%d_0.png", i));
				}
			} catch (Exception e) {
				// Removing the partial folder makes the existence check fail on the next start, so
				// the copy is retried then.
				FileUtils.deleteQuietly(headerDir);
				throw e;
			}
		}
	}

	private void copyDrawable(int drawableResId, File dir, String fileName) throws Exception {
		final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), drawableResId);
		final FileOutputStream fos = new FileOutputStream(new File(dir, fileName));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		fos.flush();
		fos.close();
	}
}
