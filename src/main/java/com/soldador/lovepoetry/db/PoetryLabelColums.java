/*
 * Column-name constants for the label rows behind AppProvider.POETRY_LABEL_URI, used by
 * PoetryLabelTable.
 */
package com.soldador.lovepoetry.db;

public class PoetryLabelColums {
    // "id": 1,
    // "key": "textbook",
    // "name": "课本",
    // "enum": [
    // "北师大版"
    // ]
    public static final String LABEL_ID = "label_id";
    public static final String KEY = "key";
    public static final String LABEL_NAME = "label_name";
    public static final String LABEL_VALUES = "label_values";
}
