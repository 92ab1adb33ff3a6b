/*
 * Fetches the lesson index as a JSON array and turns entries into Melody objects for a
 * LearnAdapter. triggerNetworkRequest starts the request with this object as handler.
 * handleSuccess builds the list, passes it to setMelodyList and asks the list to redraw.
 */
package com.fenranor.harmoniumlite.ui.main.learn;

import android.content.Context;

import cs.CS;
import cs.network.CSNetworkMgr;
import cs.network.CSResponseHandler;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonIndexLoader implements CSResponseHandler {
  private Context context;
  private LearnAdapter learnAdapter;

  public LessonIndexLoader(Context context, LearnAdapter learnAdapter) {
    this.context = context;
    this.learnAdapter = learnAdapter;
  }

  @Override
  public void handleSuccess(String response) {
    CS.Native.debug("Response: " + response);
    LinkedList<Melody> melodyList = new LinkedList<>();

    try {
      JSONArray array = new JSONArray(response);
      for (int i = 0; i < array.length(); i++) {
        JSONObject jsonObject = array.getJSONObject(i);
        // Unpublished entries are skipped unless SHOW_UNPUBLISHED_MELODY is set. Every kept entry
        // is marked free, whatever the index says.
        if(jsonObject.getBoolean("isPublished") || cslibgdxutils.CS.SHOW_UNPUBLISHED_MELODY){
          CS.Native.debug("Title: " + jsonObject.getString("title")
              + " Scroll: " + jsonObject.getString("scroll")
              + " Zoom: " + jsonObject.getString("zoom"));

          melodyList.add(new Melody(jsonObject.getString("title"),
              jsonObject.getString("desc"),
              jsonObject.getString("url"),
              jsonObject.getString("video"),
              true,
              jsonObject.getDouble("zoom"),
              jsonObject.getDouble("scroll")));
        }
      }
    } catch (JSONException e) {
      // A bad entry stops the loop, but melodies read before it still reach the adapter.
      e.printStackTrace();
    }

    learnAdapter.setMelodyList(melodyList);
    learnAdapter.notifyDataSetChanged();
  }

  @Override
  public void handleError(String response) {
    // Errors are only logged, so the adapter keeps the empty lists from loadLessons.
    CS.Native.debug("Network error: " + response);
  }

  public void triggerNetworkRequest() {
    String harmoniumLiteIndexUrl = "https://studio.example/r/harmonium-lite/lessons/free/index.json";
    CS.Native.debug("Getting data from : " + harmoniumLiteIndexUrl);

    CSNetworkMgr.getNetworkMgr(context).createNetworkRequest(harmoniumLiteIndexUrl,
        0, this, true);
  }
}
