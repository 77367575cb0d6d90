/*
 * An exercise's fields are fixed at construction. The converter turns a list of exercises into a
 * JSON string and parses it back into new instances, which is how ExerciseListFragment reads the
 * workout from the "exerciseListVal" preference.
 */
package model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One exercise of a workout. The converter reads and writes a list as a JSON array of objects with
 * the keys desc, loop, title, duration and video.
 */
public class Exercise {

    public static final Converter converter = new Converter();

    private String title;
    private String desc;
    private String video;
    /**
     * ExerciseListFragment formats this as mm:ss using /60 and %60, so 95 shows as 01:35.
     */
    private long duration;
    private int loop;

    public Exercise(String title, String desc, String video, long duration, int loop) {
        this.title = title;
        this.desc = desc;
        this.video = video;
        this.duration = duration;
        this.loop = loop;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getVideo() {
        return video;
    }

    public long getDuration() {
        return duration;
    }

    public int getLoop() {
        return loop;
    }

    public static class Converter {

        public String toJson(List<Exercise> exercises) {
            JSONArray jsonArray = new JSONArray();
            for (Exercise exercise : exercises) {
                // A JSONException drops only this exercise from the array; the others are still
                // written.
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("desc", exercise.getDesc());
                    obj.put("loop", exercise.getLoop());
                    obj.put("title", exercise.getTitle());
                    obj.put("duration", exercise.getDuration());
                    // A null video is written as "" so its key is always present, whereas a null
                    // title or desc leaves its key out, since JSONObject.put with a null value
                    // removes the key.
                    obj.put("video", exercise.getVideo() != null ? exercise.getVideo() : "");
                    jsonArray.put(obj);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
            return jsonArray.toString();
        }

        public List<Exercise> fromJson(String json) {
            List<Exercise> exercises = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    // The opt getters fill missing keys with "" for strings and 0 for numbers, so
                    // only bad JSON or a non-object entry throws, which stops the loop and returns
                    // the exercises read so far.
                    exercises.add(new Exercise(obj.optString("title"), obj.optString("desc"),
                            obj.optString("video"), obj.optLong("duration"), obj.optInt("loop")));
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            return exercises;
        }
    }
}
