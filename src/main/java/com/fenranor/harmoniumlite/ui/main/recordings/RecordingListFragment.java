/*
 * Lists the files of the recordings folder, newest first, and gives each row play, share and
 * delete buttons. onResume builds a new adapter each time the fragment comes back to the front, so
 * files made or removed elsewhere show up. The adapter inflates a row binding for each position
 * and wires its buttons to the native helpers for that row's file.
 */
package com.fenranor.harmoniumlite.ui.main.recordings;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.ListFragment;

import com.fenranor.harmoniumlite.AppData;
import com.fenranor.harmoniumlite.databinding.RecordingItemBinding;

import cs.CS;
import cs.sound.CSSoundRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The recordings tab: every file of the recordings folder, newest first, to play, share or delete.
 */
public class RecordingListFragment extends ListFragment {

  private static final String ARG_SECTION_NUMBER = "num";

  public static RecordingListFragment newInstance(int index) {
    RecordingListFragment fragment = new RecordingListFragment();
    // The index goes into the arguments bundle so it survives recreation of the fragment.
    Bundle args = new Bundle();
    args.putInt(ARG_SECTION_NUMBER, index);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onResume() {
    super.onResume();
    // The File::isFile filter leaves out subfolders; listFiles returns null when the folder cannot
    // be listed, and the next step turns that into an empty array.
    File[] files = CSSoundRecorder.getRecordingDir(requireContext(), AppData.RECORDING_DIR).listFiles(File::isFile);
    if (files == null) {
      files = new File[0];
    }
    // Sorts by modification time, descending: a file stamped at 1000 ms comes before one stamped
    // at 500 ms.
    Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed());
    setListAdapter(new RecordingAdapter(files));
  }

  private class RecordingAdapter extends ArrayAdapter<File> {

    RecordingAdapter(File[] files) {
      // The array is copied into an ArrayList because ArrayAdapter.remove needs a resizable list;
      // a bare Arrays.asList list is fixed-size, so remove would throw
      // UnsupportedOperationException.
      super(requireContext(), 0, new ArrayList<>(Arrays.asList(files)));
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
      // convertView is not reused, so every call inflates a new row.
      RecordingItemBinding binding = RecordingItemBinding.inflate(LayoutInflater.from(getContext()), parent, false);
      File file = getItem(position);
      binding.idFilename.setText(file.getName());
      binding.idTimestamp.setText(DateFormat.format("yyyy-MM-dd HH:mm", file.lastModified()));
      binding.idPlay.setOnClickListener(v -> CS.Native.playAudioFileWithIntent(getContext(), file.getAbsolutePath()));
      binding.idShare.setOnClickListener(v -> CS.Native.shareFile(getContext(), file.getAbsolutePath()));
      binding.idDelete.setOnClickListener(v -> {
        // Deletes the file on disk, then drops it from the adapter, which refreshes the list
        // without rescanning the folder.
        CS.Native.deleteFile(file.getAbsolutePath());
        remove(file);
      });
      return binding.getRoot();
    }
  }
}
