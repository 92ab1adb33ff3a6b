/*
 * Wraps the views of the learn_item layout in one object with a typed field for each required
 * child. inflate builds the layout, optionally adds it to a parent, then hands the root to bind.
 * bind looks up each child by id and either returns a binding that holds them all or throws,
 * naming the first missing id. A binding keeps only these view references and no other state.
 */
package com.fenranor.harmoniumlite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenranor.harmoniumlite.R;

/**
 * Every field is final and set once by the private constructor, so instances come only from bind
 * or either inflate overload.
 */
public final class LearnItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView idMelodyDesc;

  @NonNull
  public final TextView idMelodyTitle;

  @NonNull
  public final Button idPlay;

  @NonNull
  public final Button idWatchVideo;

  private LearnItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon,
      @NonNull TextView idMelodyDesc, @NonNull TextView idMelodyTitle, @NonNull Button idPlay,
      @NonNull Button idWatchVideo) {
    this.rootView = rootView;
    this.icon = icon;
    this.idMelodyDesc = idMelodyDesc;
    this.idMelodyTitle = idMelodyTitle;
    this.idPlay = idPlay;
    this.idWatchVideo = idWatchVideo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LearnItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the layout is inflated without a parent's layout params, and the caller
    // must add the returned root to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LearnItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag passed to the inflater is always false so that it returns the inflated root
    // rather than the parent; the parent only supplies layout params, and addView below does the
    // attaching.
    View root = inflater.inflate(R.layout.learn_item, parent, false);
    // Passing true here requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LearnItemBinding bind(@NonNull View rootView) {
    // Each missing view breaks out of the labeled block with its id set for the error message.
    int id;
    // Lookups run in a fixed order: icon, description, title, play, watch video. The first null
    // one ends the block, so only that id reaches the error message.
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.id_melody_desc;
      TextView idMelodyDesc = ViewBindings.findChildViewById(rootView, id);
      if (idMelodyDesc == null) {
        break missingId;
      }

      id = R.id.id_melody_title;
      TextView idMelodyTitle = ViewBindings.findChildViewById(rootView, id);
      if (idMelodyTitle == null) {
        break missingId;
      }

      id = R.id.id_play;
      Button idPlay = ViewBindings.findChildViewById(rootView, id);
      if (idPlay == null) {
        break missingId;
      }

      id = R.id.id_watch_video;
      Button idWatchVideo = ViewBindings.findChildViewById(rootView, id);
      if (idWatchVideo == null) {
        break missingId;
      }

      // The layout's root must be a LinearLayout, because the cast here would throw on any other
      // root type.
      return new LearnItemBinding((LinearLayout) rootView, icon, idMelodyDesc, idMelodyTitle,
          idPlay, idWatchVideo);
    }
    // The numeric id of the view that was not found is turned into its resource name so the
    // exception reports a readable id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
