/*
 * Binds the fragment_search_messages layout to typed fields: nine child views under a
 * ConstraintLayout root. A caller either inflates, which builds the view tree from the layout
 * resource and passes it to bind, or calls bind on a tree it already has. bind looks up each child
 * by id in a fixed order and creates the instance only when every lookup succeeds. The first
 * missing view ends the call with a NullPointerException naming its id. All fields are final and
 * set once by the private constructor, so a binding never holds a null view.
 */
package at.renvevik.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import at.renvevik.R;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputLayout;

public final class FragmentSearchMessagesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivSearchMessagesSearchIcon;

  @NonNull
  public final RadioButton rbSearchOptionNotConfirmed;

  @NonNull
  public final RadioButton rbSearchOptionNotRead;

  @NonNull
  public final TextView searchMessagesEmptyList;

  @NonNull
  public final LinearProgressIndicator searchMessagesProgress;

  @NonNull
  public final TextInputLayout searchMessagesQuery;

  @NonNull
  public final RadioGroup searchMessagesRadioGroup;

  @NonNull
  public final RecyclerView searchMessagesResultList;

  @NonNull
  public final TextView tvSearchMessagesTitle;

  /**
   * Private, so the only way to get an instance is through bind, which has already checked every
   * view for null.
   */
  private FragmentSearchMessagesBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivSearchMessagesSearchIcon,
      @NonNull RadioButton rbSearchOptionNotConfirmed, @NonNull RadioButton rbSearchOptionNotRead,
      @NonNull TextView searchMessagesEmptyList,
      @NonNull LinearProgressIndicator searchMessagesProgress,
      @NonNull TextInputLayout searchMessagesQuery, @NonNull RadioGroup searchMessagesRadioGroup,
      @NonNull RecyclerView searchMessagesResultList, @NonNull TextView tvSearchMessagesTitle) {
    this.rootView = rootView;
    this.ivSearchMessagesSearchIcon = ivSearchMessagesSearchIcon;
    this.rbSearchOptionNotConfirmed = rbSearchOptionNotConfirmed;
    this.rbSearchOptionNotRead = rbSearchOptionNotRead;
    this.searchMessagesEmptyList = searchMessagesEmptyList;
    this.searchMessagesProgress = searchMessagesProgress;
    this.searchMessagesQuery = searchMessagesQuery;
    this.searchMessagesRadioGroup = searchMessagesRadioGroup;
    this.searchMessagesResultList = searchMessagesResultList;
    this.tvSearchMessagesTitle = tvSearchMessagesTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchMessagesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root takes no layout params from a container and is attached
    // nowhere; the caller adds it itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchMessagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params for the root from it, but the
    // inflater does not attach; attaching happens below. With attachToParent true the parent must
    // not be null, because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_search_messages, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Inflating and binding happen in one call, so a layout that lacks one of the ids fails here
    // rather than later at a field access.
    return bind(root);
  }

  @NonNull
  public static FragmentSearchMessagesBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // Any failed lookup leaves this labelled block, skipping the constructor call, while id still
    // holds the id that failed. For example, if the first six lookups succeed and the radio group
    // is absent, id is R.id.searchMessagesRadioGroup when control reaches getResourceName.
    missingId: {
      id = R.id.ivSearchMessagesSearchIcon;
      // The lookup is generic, so a view that has this id but a different class throws
      // ClassCastException at this assignment instead of counting as missing.
      ImageView ivSearchMessagesSearchIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivSearchMessagesSearchIcon == null) {
        break missingId;
      }

      id = R.id.rbSearchOptionNotConfirmed;
      RadioButton rbSearchOptionNotConfirmed = ViewBindings.findChildViewById(rootView, id);
      if (rbSearchOptionNotConfirmed == null) {
        break missingId;
      }

      id = R.id.rbSearchOptionNotRead;
      RadioButton rbSearchOptionNotRead = ViewBindings.findChildViewById(rootView, id);
      if (rbSearchOptionNotRead == null) {
        break missingId;
      }

      id = R.id.searchMessagesEmptyList;
      TextView searchMessagesEmptyList = ViewBindings.findChildViewById(rootView, id);
      if (searchMessagesEmptyList == null) {
        break missingId;
      }

      id = R.id.searchMessagesProgress;
      LinearProgressIndicator searchMessagesProgress = ViewBindings.findChildViewById(rootView, id);
      if (searchMessagesProgress == null) {
        break missingId;
      }

      id = R.id.searchMessagesQuery;
      TextInputLayout searchMessagesQuery = ViewBindings.findChildViewById(rootView, id);
      if (searchMessagesQuery == null) {
        break missingId;
      }

      id = R.id.searchMessagesRadioGroup;
      RadioGroup searchMessagesRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (searchMessagesRadioGroup == null) {
        break missingId;
      }

      id = R.id.searchMessagesResultList;
      RecyclerView searchMessagesResultList = ViewBindings.findChildViewById(rootView, id);
      if (searchMessagesResultList == null) {
        break missingId;
      }

      id = R.id.tvSearchMessagesTitle;
      TextView tvSearchMessagesTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchMessagesTitle == null) {
        break missingId;
      }

      // The cast requires the layout's top view to be a ConstraintLayout; any other root type
      // throws ClassCastException here, after all nine lookups have passed.
      return new FragmentSearchMessagesBinding((ConstraintLayout) rootView,
          ivSearchMessagesSearchIcon, rbSearchOptionNotConfirmed, rbSearchOptionNotRead,
          searchMessagesEmptyList, searchMessagesProgress, searchMessagesQuery,
          searchMessagesRadioGroup, searchMessagesResultList, tvSearchMessagesTitle);
    }
    // getResourceName throws Resources.NotFoundException for an unknown id. A found name reads
    // like "at.renvevik:id/searchMessagesQuery".
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing view in lookup order is reported, even when several are absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
