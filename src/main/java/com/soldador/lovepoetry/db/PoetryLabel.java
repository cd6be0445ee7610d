/*
 * Represents one filter label, such as the textbook label in the sample below, with an id, a key,
 * a display name and its list of allowed values. parseLabel builds a list of them from a JSON
 * response's "data" array.
 */
package com.soldador.lovepoetry.db;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PoetryLabel implements Serializable {
    private final static String TAG = "PoetryLabel";
    private static final long serialVersionUID = 1356L;
    // "id": 1,
    // "key": "textbook",
    // "name": "课本",
    // "enum": [
    // "北师大版"
    // ]
    public int id;
    /**
     * id, key and labelName come from the JSON keys id, key and name; labelValues comes from the
     * enum array.
     */
    public String key;
    public String labelName;
    public ArrayList<String> labelValues;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public ArrayList<String> getLabelValues() {
        return labelValues;
    }

    public void setLabelValues(ArrayList<String> labelValues) {
        this.labelValues = labelValues;
    }

    @Override
    public String toString() {
        return "PoetryLabel [id=" + id + ", key=" + key + ", labelName="
                + labelName + ", labelValues=" + labelValues + "]";
    }

    /**
     * Returns null for a null object, otherwise a list. Absent scalar keys read as 0 or "", but a
     * missing "data" array, a non-object element or an item without an "enum" array throws a
     * NullPointerException. The catch then returns the labels completed before that item, leaving
     * the failing one out.
     */
    public static ArrayList<PoetryLabel> parseLabel(JSONObject json) {
        if(json == null) return null;
        
        ArrayList<PoetryLabel> poetryLabelList = new ArrayList<PoetryLabel>();
        try {
            json.optInt("state");
            json.optLong("version");

            JSONArray dataArr = json.optJSONArray("data");
            for (int i = 0; i < dataArr.length(); i++) {

                PoetryLabel poetryLabel = new PoetryLabel();

                JSONObject item = dataArr.optJSONObject(i);

                poetryLabel.id = item.optInt("id");
                poetryLabel.key = item.optString("key");
                poetryLabel.labelName = item.optString("name");
                JSONArray textArr = item.optJSONArray("enum");
                poetryLabel.labelValues = new ArrayList<String>();
                for (int j = 0; j < textArr.length(); j++) {
                    poetryLabel.labelValues.add(textArr.optString(j));
                }
                poetryLabelList.add(poetryLabel);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return poetryLabelList;
    }
}
