/*
 * Binds the recording_item layout to an icon, two text views and three buttons. inflate builds the
 * row detached from any parent, attaches it only when asked, then calls bind on the root. bind
 * resolves each child by id in a fixed order and builds the binding only when all six exist.
 * Otherwise it throws with the resource name of the first one missing.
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
 * Fields are final and public, so callers read the views directly; the binding itself never
 * changes after construction.
 */
public final class RecordingItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final Button idDelete;

  @NonNull
  public final TextView idFilename;

  @NonNull
  public final Button idPlay;

  @NonNull
  public final Button idShare;

  @NonNull
  public final TextView idTimestamp;

  private RecordingItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView icon,
      @NonNull Button idDelete, @NonNull TextView idFilename, @NonNull Button idPlay,
      @NonNull Button idShare, @NonNull TextView idTimestamp) {
    this.rootView = rootView;
    this.icon = icon;
    this.idDelete = idDelete;
    this.idFilename = idFilename;
    this.idPlay = idPlay;
    this.idShare = idShare;
    this.idTimestamp = idTimestamp;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecordingItemBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload gives no parent, so the row gets no layout params from a container until the
    // caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecordingItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false to the inflater makes it return the row's root and not the parent. Attaching
    // happens separately below, and it needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.recording_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecordingItemBinding bind(@NonNull View rootView) {
    // Each missing view breaks out of the labeled block with its id set for the error message.
    int id;
    // Lookup order is icon, delete, filename, play, share, timestamp. The first view found missing
    // breaks out with its id still in the variable, and the later checks are skipped.
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.id_delete;
      Button idDelete = ViewBindings.findChildViewById(rootView, id);
      if (idDelete == null) {
        break missingId;
      }

      id = R.id.id_filename;
      TextView idFilename = ViewBindings.findChildViewById(rootView, id);
      if (idFilename == null) {
        break missingId;
      }

      id = R.id.id_play;
      Button idPlay = ViewBindings.findChildViewById(rootView, id);
      if (idPlay == null) {
        break missingId;
      }

      id = R.id.id_share;
      Button idShare = ViewBindings.findChildViewById(rootView, id);
      if (idShare == null) {
        break missingId;
      }

      id = R.id.id_timestamp;
      TextView idTimestamp = ViewBindings.findChildViewById(rootView, id);
      if (idTimestamp == null) {
        break missingId;
      }

      // Construction happens only when every lookup succeeded, and the cast requires the layout's
      // root to be a LinearLayout.
      return new RecordingItemBinding((LinearLayout) rootView, icon, idDelete, idFilename, idPlay,
          idShare, idTimestamp);
    }
    // Only the first missing id is named in the exception, even if several views are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
