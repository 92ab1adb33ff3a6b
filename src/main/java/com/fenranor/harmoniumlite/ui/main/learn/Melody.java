/*
 * Holds one lesson: the index fields set by the constructor, plus tempo and notes, which
 * LearnAdapter fills from that melody's own download. toJson packs every field, with notes as a
 * JSON array of strings, for storage in shared preferences.
 */
package com.fenranor.harmoniumlite.ui.main.learn;

import cs.CS;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Melody implements Serializable {
    public String title;
    public String desc;
    public String url;
    public String video;
    public boolean isFree;
    public int tempo;
    public double zoom;
    public double scroll;

    public String[] notes;

    /**
     * tempo stays 0 and notes stays null until fillMelodyNotes runs.
     */
    public Melody(String title, String desc, String url, String video, boolean isFree, double zoom, double scroll) {
        this.title = title;
        this.desc = desc;
        this.isFree = isFree;
        this.url = url;
        this.zoom = zoom;
        this.scroll = scroll;
        this.video = video;
    }

    public void setNotes(String[] notes) {
        this.notes = notes;
    }

    public String[] getNotes() {
        return notes;
    }

  public JSONObject toJson() {
        JSONObject object = new JSONObject();
      try {
        object.put("title", title);
        object.put("desc", desc);
        object.put("url", url);
        object.put("video", video);
        object.put("isFree", isFree);
        object.put("tempo", tempo);
        object.put("zoom", zoom);
        object.put("scroll", scroll);

        JSONArray notesArray = new JSONArray();
        // notes must be set before this call; a null array throws NullPointerException here, which
        // the JSONException catch does not handle.
        for(int i=0; i<notes.length; i++){
          notesArray.put(notes[i]);
        }
        object.put("notes", notesArray);
      } catch (JSONException e) {
        e.printStackTrace();
      }

      CS.Native.debug("Melody JSON: " + object.toString());
        return object;
  }
}
