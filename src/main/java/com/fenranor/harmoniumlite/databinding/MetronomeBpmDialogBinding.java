/*
 * Binds the metronome_bpm_dialog layout to a spinner and two buttons. inflate builds the layout,
 * optionally attaches it to a parent, and passes the root to bind. bind looks up each required
 * child by id and returns a binding holding all three, or throws a NullPointerException naming the
 * first id it could not find.
 */
package com.fenranor.harmoniumlite.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenranor.harmoniumlite.R;

public final class MetronomeBpmDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Spinner idBpm;

  @NonNull
  public final Button idDialogCancel;

  @NonNull
  public final Button idDialogOk;

  private MetronomeBpmDialogBinding(@NonNull LinearLayout rootView, @NonNull Spinner idBpm,
      @NonNull Button idDialogCancel, @NonNull Button idDialogOk) {
    this.rootView = rootView;
    this.idBpm = idBpm;
    this.idDialogCancel = idDialogCancel;
    this.idDialogOk = idDialogOk;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MetronomeBpmDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MetronomeBpmDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so the call returns the layout's own root. The parent
    // is used only for layout params, and attachToParent true needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.metronome_bpm_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MetronomeBpmDialogBinding bind(@NonNull View rootView) {
    // Each missing view breaks out of the labeled block with its id set for the error message.
    int id;
    // Checks go in the order spinner, cancel, ok. A break carries the current id out of the block,
    // so only the first missing view is reported.
    missingId: {
      id = R.id.id_bpm;
      Spinner idBpm = ViewBindings.findChildViewById(rootView, id);
      if (idBpm == null) {
        break missingId;
      }

      id = R.id.id_dialog_cancel;
      Button idDialogCancel = ViewBindings.findChildViewById(rootView, id);
      if (idDialogCancel == null) {
        break missingId;
      }

      id = R.id.id_dialog_ok;
      Button idDialogOk = ViewBindings.findChildViewById(rootView, id);
      if (idDialogOk == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new MetronomeBpmDialogBinding((LinearLayout) rootView, idBpm, idDialogCancel,
          idDialogOk);
    }
    // The id left from the failed lookup becomes its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
