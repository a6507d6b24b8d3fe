package com.tortetro.sdkcore.aas.model;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A table data cache
 */
public final class AasTableCache {
    /** single instance*/
    private static AasTableCache instance;
    
    /** table */
    private HashMap<String, String>[] table;
    
    /** private constructor*/
    private AasTableCache() {
    }
    
    /**
     * get single instance
     * @return single instance
     */
    public static synchronized AasTableCache getInstance() {
        if ( null == instance ) {
            instance = new AasTableCache();
        } 
        return instance;
    }
    
    /**
     * parse table
     * @param jsonRows A JSONArray contain all row data
     * @param jsonNames A JSONArray contain all column names
     * @throws JSONException 
     */
    public final void parseTable(JSONArray jsonRows, JSONArray jsonNames) throws JSONException {
        // Reset first so an empty name list leaves getTable returning null instead of the previous
        // table.
        table = null;
        
        if (jsonNames.length() > 0) {
            // One map per element of jsonRows; each element is itself a JSONArray whose j-th
            // value belongs to the j-th name in jsonNames.
            table = new HashMap[jsonRows.length()];
            for (int i = 0; i < jsonRows.length(); i++) {
                table[i] = new HashMap<String, String>();
            }
            
            for (int j = 0; j < jsonNames.length(); j++) {
                for (int k = 0; k < jsonRows.length(); k++) {
                    // For example, names ["a","b"] and rows [["1","2"]] give table[0] = {a=1,
                    // b=2}. A row shorter than the name list throws JSONException and leaves table
                    // partly filled.
                    table[k].put(jsonNames.getString(j), jsonRows.getJSONArray(k).getString(j));
                }
            }
        }
    }
    
    /**
     * return data to function caller
     * @return table data
     */
    public final HashMap<String, String>[] getTable(){
        return table;
    }
    
    /** clear cache data */
    public final void clear(){
        table = null;
    }
}
