/*
 * Supplies the lesson list. loadLessons starts a LessonIndexLoader fetch, whose callback passes
 * the full melody list in through setMelodyList. applyFilter narrows that list into filterList,
 * which getCount and getView read. Each row's play button, and its video button when a link
 * exists, carries the row position as a tag and uses this adapter as its click listener. A play
 * click records the melody and requests its URL. handleSuccess then either opens the paywall, or
 * parses the notes, stores the melody and the learn mode in shared preferences and finishes the
 * activity.
 */
package com.fenranor.harmoniumlite.ui.main.learn;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fenranor.harmoniumlite.AppData;
import com.fenranor.harmoniumlite.PaywallActivity;
import com.fenranor.harmoniumlite.R;
import com.fenranor.harmoniumlite.services.AppMode;

import cs.network.CSNetworkMgr;
import cs.network.CSResponseHandler;

import cslibgdxutils.CS;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the click listener for row buttons and as the response handler for melody
 * downloads, so click state is kept in fields until the reply arrives.
 */
public class LearnAdapter extends BaseAdapter implements CSResponseHandler, View.OnClickListener {
  private Activity activity;
  private LinkedList<Melody> melodyList;
  /**
   * filterList is what the list displays, while melodyList keeps every loaded melody for
   * applyFilter to search.
   */
  private LinkedList<Melody> filterList;
  /**
   * These two fields and the next one are overwritten on each getView call, so they only ever
   * point at the last bound row.
   */
  private TextView melodyTitle;
  private TextView melodyDesc;
  /**
   * This stays at 1 until a button is clicked. handleSuccess reads it for the paywall check and
   * plays clickedMelody, the row's melody at the click.
   */
  private int clickedPosition = 1;
  private Melody clickedMelody;

  public LearnAdapter(Activity activity) {
    this.activity = activity;
    loadLessons();
  }

  /**
   * Both lists are emptied before the request, so the list shows nothing new until the loader
   * calls setMelodyList.
   */
  public void loadLessons(){
    melodyList = new LinkedList<>();
    filterList = new LinkedList<>();
    LessonIndexLoader lessonIndexLoader = new LessonIndexLoader(activity, this);
    lessonIndexLoader.triggerNetworkRequest();
  }

  public void setMelodyList(LinkedList<Melody> melodyList) {
    this.melodyList = melodyList;
    // Appends copies rather than replacing filterList, relying on loadLessons having emptied it
    // first. Calling it twice without a reload would list every melody twice.
    for(int i=0; i<this.melodyList.size(); i++){
      Melody melody = this.melodyList.get(i);
      filterList.add(new Melody(melody.title, melody.desc, melody.url, melody.video, melody.isFree, melody.zoom, melody.scroll));
    }
  }

  @Override
  public int getCount() {
    return filterList.size();
  }

  @Override
  public Object getItem(int position) {
    // Returns the position itself, not the Melody.
    return position;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    // A fresh row is inflated on every call, so the recycled convertView is never reused.
    convertView = LayoutInflater.from(activity).inflate(R.layout.learn_item,
          parent, false);

    Melody melody = filterList.get(position);

    melodyTitle = convertView.findViewById(R.id.id_melody_title);
    melodyTitle.setText(melody.title);

    melodyDesc = convertView.findViewById(R.id.id_melody_desc);
    melodyDesc.setText(melody.desc);

    Button button = convertView.findViewById(R.id.id_play);
    // The tag is the row's index into filterList at bind time, and onClick reads it back.
    button.setTag(position);
    button.setOnClickListener(this);

    setupVideoButton(convertView, melody, position);

    return convertView;
  }

  private void setupVideoButton(View convertView, Melody melody, int position) {
    Button watchVideoButton = convertView.findViewById(R.id.id_watch_video);
    // An empty link hides the button but keeps its space, and no listener is attached.
    if(melody.video.length() == 0){
      watchVideoButton.setVisibility(View.INVISIBLE);
      return;
    }

    watchVideoButton.setTag(position);
    watchVideoButton.setOnClickListener(this);
  }

  @Override
  public void handleSuccess(String response) {

    // Indexes 0 to 2 skip the check. From index 3 on, the paywall opens unless the pro-user
    // preference is true; for example, the fourth row gives clickedPosition 3, and 3 > 2 holds.
    // Because the index is into filterList, the same melody can pass or fail depending on the
    // current filter.
    if(CS.IS_PAYWALL_FOR_LESSON && clickedPosition > 2
    && !cs.CS.Native.sharedPref(activity).getBoolValue(AppData.pref_key_pro_user, false)){
      activity.startActivity(new Intent(activity, PaywallActivity.class));
      return;
    }

    // The melody is the one clicked, even if the filter has changed since the click.
    Melody melody = clickedMelody;
    try {
      fillMelodyNotes(melody, response);
      // The melody with its notes, the learn mode and the changed flag are all written before the
      // activity finishes.
      cs.CS.Native.sharedPref(activity).setStringValue(AppData.pref_key_current_melody, melody.toJson().toString());
      cs.CS.Native.sharedPref(activity).setIntValue(AppData.pref_key_app_mode, AppMode.MODE_LEARN.ordinal());
      cs.CS.Native.sharedPref(activity).setBooleanValue(AppData.pref_key_is_app_mode_changed, true);
      activity.finish();
    } catch (JSONException e) {
      // On malformed note data, only a log entry is made: no preference is written and the
      // activity stays open.
      cs.CS.Native.debug("Error parsing melody json");
      e.printStackTrace();
    }
  }

  @Override
  public void handleError(String response) {

  }

  /**
   * Requires "tempo" and "notes" keys, and each note needs "note" and "duration", or JSONException
   * is thrown. Each note becomes note-duration, plus -scroll when present; for example, note "C",
   * duration "2" and scroll "1" give "C-2-1".
   */
  private void fillMelodyNotes(Melody melody, String data) throws JSONException {
    cs.CS.Native.debug("Filling: " + data);
    JSONObject object = new JSONObject(data);
    melody.tempo = object.getInt("tempo");
    JSONArray notesJSON = object.getJSONArray("notes");
    // Replaces any earlier notes on this melody with an array sized to the response.
    melody.setNotes(new String[notesJSON.length()]);
    for (int i=0; i<notesJSON.length(); i++){
      JSONObject note = notesJSON.getJSONObject(i);
      String stringNote = note.getString("note") + "-" + note.getString("duration");
      if (note.has("scroll")) {
        stringNote += "-" + note.getString("scroll");
      }
      melody.getNotes()[i] = stringNote;
    }

    cs.CS.Native.debug("Melody toString: \n" + melody.toString());
  }

  @Override
  public void onClick(View v) {
    // getView stored an Integer tag; String.valueOf followed by parseInt turns it back into an
    // int.
    clickedPosition = Integer.parseInt(String.valueOf(v.getTag()));
    cs.CS.Native.debug("Clicked position: " + clickedPosition);
    Melody melody = filterList.get(clickedPosition);
    clickedMelody = melody;

    if(v.getId() == R.id.id_play){
      // The reply arrives in this adapter's handleSuccess, which uses clickedMelody and
      // clickedPosition as set just above.
      CSNetworkMgr.getNetworkMgr(activity).createNetworkRequest(melody.url, 0,
          this, true);
    }else if(v.getId() == R.id.id_watch_video){
      cs.CS.Native.openUrl(activity, melody.video);
    }
  }

  public void applyFilter(String filterText) {
    filterList = new LinkedList<>();
    for(int i=0; i<melodyList.size(); i++){
      // Case-insensitive substring match on the title, so an empty filter keeps every melody. The
      // new list shares Melody objects with melodyList, unlike the copies setMelodyList makes.
      if(melodyList.get(i).title.toLowerCase().contains(filterText.toLowerCase())){
        filterList.add(melodyList.get(i));
      }
    }

    notifyDataSetChanged();
  }

}
