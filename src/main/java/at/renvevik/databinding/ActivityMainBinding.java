/*
 * Binds the views of the activity_main layout, whose root is the app's own DrawerLayout, into one
 * object with typed fields. inflate() creates the layout and passes its root to bind(). bind()
 * resolves thirteen child views by ID in a fixed order and builds the binding only if every one is
 * found. Otherwise it throws a NullPointerException naming the first missing ID. The drawerLayout
 * field and getRoot() return the same root view.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import at.renvevik.R;
import at.renvevik.ui.DrawerLayout;

import com.viewpagerindicator.CirclePageIndicator;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final TextView buttonNoticed;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final ScrollView notificationForm;

  @NonNull
  public final CirclePageIndicator pageIndicatorImage;

  @NonNull
  public final ViewPager pagerImage;

  @NonNull
  public final RelativeLayout rlMainHeaderImageContainer;

  @NonNull
  public final TextView userLogin;

  @NonNull
  public final ScrollView welcomeOverlay;

  @NonNull
  public final TextView welcomeOverlayDesc;

  /**
   * ConstraintLayout guidelines are bound because they carry IDs. They are invisible helpers, and
   * bind() fails if either one is removed from the layout.
   */
  @NonNull
  public final Guideline welcomeOverlayEndGL;

  @NonNull
  public final ImageView welcomeOverlayIcon;

  @NonNull
  public final Guideline welcomeOverlayStartGL;

  @NonNull
  public final TextView welcomeOverlayTitle;

  private ActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull TextView buttonNoticed,
      @NonNull FrameLayout container, @NonNull DrawerLayout drawerLayout,
      @NonNull ScrollView notificationForm, @NonNull CirclePageIndicator pageIndicatorImage,
      @NonNull ViewPager pagerImage, @NonNull RelativeLayout rlMainHeaderImageContainer,
      @NonNull TextView userLogin, @NonNull ScrollView welcomeOverlay,
      @NonNull TextView welcomeOverlayDesc, @NonNull Guideline welcomeOverlayEndGL,
      @NonNull ImageView welcomeOverlayIcon, @NonNull Guideline welcomeOverlayStartGL,
      @NonNull TextView welcomeOverlayTitle) {
    this.rootView = rootView;
    this.buttonNoticed = buttonNoticed;
    this.container = container;
    this.drawerLayout = drawerLayout;
    this.notificationForm = notificationForm;
    this.pageIndicatorImage = pageIndicatorImage;
    this.pagerImage = pagerImage;
    this.rlMainHeaderImageContainer = rlMainHeaderImageContainer;
    this.userLogin = userLogin;
    this.welcomeOverlay = welcomeOverlay;
    this.welcomeOverlayDesc = welcomeOverlayDesc;
    this.welcomeOverlayEndGL = welcomeOverlayEndGL;
    this.welcomeOverlayIcon = welcomeOverlayIcon;
    this.welcomeOverlayStartGL = welcomeOverlayStartGL;
    this.welcomeOverlayTitle = welcomeOverlayTitle;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form inflates without a parent, so the root's layout parameters are not
    // resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and adding the root separately keeps attachment under this method's control;
    // with attachToParent true and a null parent, addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so when a break leaves this labelled block, id names
    // the missing view. For example, if welcomeOverlayIcon is absent, the ten earlier lookups
    // succeed and the error reports that view's resource name.
    missingId: {
      id = R.id.buttonNoticed;
      TextView buttonNoticed = ViewBindings.findChildViewById(rootView, id);
      if (buttonNoticed == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // The root itself is the drawer, so it is cast rather than looked up; the cast throws
      // ClassCastException if the layout root is not this DrawerLayout class.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.notificationForm;
      ScrollView notificationForm = ViewBindings.findChildViewById(rootView, id);
      if (notificationForm == null) {
        break missingId;
      }

      id = R.id.pageIndicatorImage;
      CirclePageIndicator pageIndicatorImage = ViewBindings.findChildViewById(rootView, id);
      if (pageIndicatorImage == null) {
        break missingId;
      }

      id = R.id.pagerImage;
      // findChildViewById infers its return type from the assignment, so a different widget type
      // under this ID fails with ClassCastException here.
      ViewPager pagerImage = ViewBindings.findChildViewById(rootView, id);
      if (pagerImage == null) {
        break missingId;
      }

      id = R.id.rlMainHeaderImageContainer;
      RelativeLayout rlMainHeaderImageContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlMainHeaderImageContainer == null) {
        break missingId;
      }

      id = R.id.userLogin;
      TextView userLogin = ViewBindings.findChildViewById(rootView, id);
      if (userLogin == null) {
        break missingId;
      }

      id = R.id.welcomeOverlay;
      ScrollView welcomeOverlay = ViewBindings.findChildViewById(rootView, id);
      if (welcomeOverlay == null) {
        break missingId;
      }

      id = R.id.welcomeOverlayDesc;
      TextView welcomeOverlayDesc = ViewBindings.findChildViewById(rootView, id);
      if (welcomeOverlayDesc == null) {
        break missingId;
      }

      id = R.id.welcomeOverlayEndGL;
      Guideline welcomeOverlayEndGL = ViewBindings.findChildViewById(rootView, id);
      if (welcomeOverlayEndGL == null) {
        break missingId;
      }

      id = R.id.welcomeOverlayIcon;
      ImageView welcomeOverlayIcon = ViewBindings.findChildViewById(rootView, id);
      if (welcomeOverlayIcon == null) {
        break missingId;
      }

      id = R.id.welcomeOverlayStartGL;
      Guideline welcomeOverlayStartGL = ViewBindings.findChildViewById(rootView, id);
      if (welcomeOverlayStartGL == null) {
        break missingId;
      }

      id = R.id.welcomeOverlayTitle;
      TextView welcomeOverlayTitle = ViewBindings.findChildViewById(rootView, id);
      if (welcomeOverlayTitle == null) {
        break missingId;
      }

      // rootView is passed twice: once as the private root and once as the public drawerLayout
      // field.
      return new ActivityMainBinding((DrawerLayout) rootView, buttonNoticed, container,
          drawerLayout, notificationForm, pageIndicatorImage, pagerImage,
          rlMainHeaderImageContainer, userLogin, welcomeOverlay, welcomeOverlayDesc,
          welcomeOverlayEndGL, welcomeOverlayIcon, welcomeOverlayStartGL, welcomeOverlayTitle);
    }
    // getResourceName turns the numeric ID into its full resource name for the message; only the
    // first missing view is reported, even if several are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
