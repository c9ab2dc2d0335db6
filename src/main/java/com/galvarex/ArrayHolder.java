package com.galvarex;

import org.json.JSONArray;

import java.util.Arrays;

/**
 * Holds an array of strings for a message to Unity, where it is sent as a JSON array.
 */
public class ArrayHolder
{
    private String[] array;

    public ArrayHolder(String[] array)
    {
        this.array = array;
    }

    public JSONArray ToJSONArray()
    {
        return new JSONArray(Arrays.asList(array));
    }
}
