/*
 * Shows the lesson tab: a song-request button, a filter field and the list inside a
 * swipe-to-refresh container. Every text change sends the field's full text to
 * LearnAdapter.applyFilter, and a swipe reloads the lessons through the same adapter. The adapter
 * is created in onViewCreated after the filter listener is attached, and its constructor starts
 * the first lesson download.
 */
package com.fenranor.harmoniumlite.ui.main.learn;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenranor.harmoniumlite.R;

import cs.CS;

/**
 * A list fragment showing the available lessons.
 */
public class LearnListFragment extends ListFragment {

  /**
   * Null until onViewCreated, and both the filter and refresh listeners dereference it.
   */
  LearnAdapter learnAdapter;
  /**
   * The fragment argument representing the section number for a List.
   */
  private static final String ARG_SECTION_NUMBER = "num";

  int mNum;

  /**
   * Returns a new instance of this fragment for the given section
   * number.
   */
  public static LearnListFragment newInstance(int index) {
    LearnListFragment fragment = new LearnListFragment();
    Bundle args = new Bundle();
    // Kept in the arguments bundle so the number survives the framework recreating the fragment.
    args.putInt(ARG_SECTION_NUMBER, index);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Falls back to 1 when there are no arguments.
    mNum = getArguments() != null ? getArguments().getInt(ARG_SECTION_NUMBER) : 1;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_melody_list, container, false);
    return root;
  }

  @Override
  public void onViewCreated(final View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    Button bRequest = view.findViewById(R.id.id_request_song);
    bRequest.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        CS.Native.requestSong(getContext());
      }
    });

    EditText filter = view.findViewById(R.id.id_filter);
    filter.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        CS.Native.debug("Before Text Changed: " + s.toString());
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        CS.Native.debug("Text Changed: " + s.toString());
        // Runs on every keystroke with the whole current text, not just the changed characters.
        learnAdapter.applyFilter(s.toString());
      }

      @Override
      public void afterTextChanged(Editable s) {
        CS.Native.debug("After Text Changed: ");
      }
    });

    learnAdapter = new LearnAdapter(getActivity());
    setListAdapter(learnAdapter);

    SwipeRefreshLayout swipeContainer = view.findViewById(R.id.swipeContainer);
    // Setup refresh listener which triggers new data loading
    swipeContainer.setOnRefreshListener(() -> {
      CS.Native.debug("Loading list of lessons");
      // Reloading empties the adapter's lists until the network reply refills them.
      learnAdapter.loadLessons();

      // Dummy timer to hide the refresh icon
      final Handler handler = new Handler();
      // Hides the spinner after 5 milliseconds, whether or not the reload has finished.
      handler.postDelayed(() -> swipeContainer.setRefreshing(false), 5);
    });

  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    // Only logs; playing and opening videos go through the row buttons in LearnAdapter.
    CS.Native.debug("FragmentList Item clicked: " + id);
  }
}
