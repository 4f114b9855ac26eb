package at.renvevik.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import at.renvevik.db.DB;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Pager adapter showing the branding header images for the user's role.
 */
public class BrandingImagePagerAdapter extends PagerAdapter {

    private ArrayList<File> files = new ArrayList<>();

    /**
     * Creates a new pager adapter for branding image pager.
     *
     * @param mContext context
     */
    public BrandingImagePagerAdapter(Context mContext) {
        DB db = DB.getInstance(mContext);
        prepareImagesDueToUserRoles(db.getUserRoles(), mContext.getFilesDir());
    }

    /**
     * Prepares the images, depending on the user roles.
     *
     * @param userRoles     user roles
     * @param filesDir      internal files dir
     */
    private void prepareImagesDueToUserRoles(final HashSet<String> userRoles, final File filesDir) {
        File brandingDir = new File(filesDir, "branding");
        // Only one role's folder is shown. Roles are checked in the fixed order administration,
        // teacher, pto, relative, student, so a user with several roles gets the first match. Any
        // other role set, including an empty one, falls back to header_parent, the same folder as
        // relative.
        if (userRoles.contains("administration")) {
            files.addAll(getFilesFromBrandingSubDirectory(brandingDir, "header_administration"));
        } else if (userRoles.contains("teacher")) {
            files.addAll(getFilesFromBrandingSubDirectory(brandingDir, "header_teacher"));
        } else if (userRoles.contains("pto")) {
            files.addAll(getFilesFromBrandingSubDirectory(brandingDir, "header_pto"));
        } else if (userRoles.contains("relative")) {
            files.addAll(getFilesFromBrandingSubDirectory(brandingDir, "header_parent"));
        } else if (userRoles.contains("student")) {
            files.addAll(getFilesFromBrandingSubDirectory(brandingDir, "header_student"));
        } else {
            files.addAll(getFilesFromBrandingSubDirectory(brandingDir, "header_parent"));
        }
    }

    /**
     * Loads the files from the sub directory that is the user role.
     *
     * @param brandingDir   branding folder
     * @param dirName       directory for user role
     * @return list of files in the sub directory, sorted by name
     */
    private List<File> getFilesFromBrandingSubDirectory(File brandingDir, String dirName) {
        File adminDir = new File(brandingDir, dirName);
        File[] files = adminDir.listFiles();
        if (files == null) {
            return new ArrayList<>();
        }
        // File.listFiles gives no defined order, so sorting by name fixes the page order, for
        // example 01.jpg, 02.jpg, 10.jpg.
        Arrays.sort(files, (o1, o2) -> o1.getName().compareTo(o2.getName()));
        return Arrays.asList(files);
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page's key object is the ImageView itself, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight and returns no bitmap, so no pixel
        // memory is used to measure the file.
        options.inJustDecodeBounds = true;
        Bitmap bm = BitmapFactory.decodeFile(files.get(position).getAbsolutePath(), options);
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // Only the height sets the factor. For example, height 4000 gives a half of 2000, and
        // 2000/1 >= 1024 doubles the factor to 2. Then 2000/2 = 1000 stops the loop, so the image
        // is decoded at 2000 high. An image wider than 1024 but at most 2047 high keeps the factor
        // 1.
        if (width > 1024 || height > 1024) {
            final int halfHeight = height / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and keeps the
            // half height at least 1024.
            while ((halfHeight / inSampleSize) >= 1024) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;
        // Must be reset before the second decode, or it would again return only bounds and no
        // bitmap.
        options.inJustDecodeBounds = false;
        bm = BitmapFactory.decodeFile(files.get(position).getAbsolutePath(), options);
        imageView.setImageBitmap(bm);
        container.addView(imageView);
        return imageView;
    }
}
