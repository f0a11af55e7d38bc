/*
 * Caches the RWA list as the raw JSON array plus a label-to-id map built from it. Lookups by label
 * or id scan the array in order, compare case-insensitively and return the first match.
 */
package model;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RwaData {

	/**
	 * Maps label to id. With duplicate labels, the later id wins.
	 */
	private HashMap<String, String> rwaList;
	private JSONArray response;
	private static RwaData instance;
	
	public static RwaData getInstance() {
		if (instance == null) {
			instance = new RwaData();
		}
		return instance;
	}
	
	public RwaData() {
		rwaList = new HashMap<>();
	}
	
	/**
	 * After dispose this object's map is null. Only a fresh getInstance gives a usable, empty
	 * instance.
	 */
	public void dispose() {
		rwaList = null;
		instance = null;
	}
	
	/**
	 * Returns null for a null or empty label, when no array is loaded, or when nothing matches.
	 * Entries without a "label" are skipped through the swallowed exception.
	 */
	public JSONObject getRwaData(String rwaLabel) {
		JSONObject data = null;
		
		if (response != null && rwaLabel != null && rwaLabel.length() != 0) {
			for (int i = 0; i < response.length(); i++) {
				try {
					if (response.get(i) instanceof JSONObject) {
						if (((JSONObject)response.get(i)).getString("label").compareToIgnoreCase(rwaLabel) == 0) {
							data = (JSONObject)response.get(i); 
							break;
						}
					}
				} catch (Exception e) {}
 			}
		}
		return data;
	}
	
	public JSONObject getRwaDataThroughId(String rwaId) {
		JSONObject data = null;
		
		if (response != null && rwaId != null && rwaId.length() != 0) {
			for (int i = 0; i < response.length(); i++) {
				try {
					if (response.get(i) instanceof JSONObject) {
						if (((JSONObject)response.get(i)).getString("id").compareToIgnoreCase(rwaId) == 0) {
							data = (JSONObject)response.get(i); 
							break;
						}
					}
				} catch (Exception e) {}
 			}
		}
		return data;
	}
	
	public HashMap<String, String> getRwaList() {
		return rwaList;
	}
	
	/**
	 * response must be non-null. Entries that are not objects or lack a label or id are skipped.
	 */
	public void init(JSONArray response) {
		rwaList.clear();
		this.response = response;
		for (int i = 0; i < response.length(); i++) {
			try {
				rwaList.put(((JSONObject)response.get(i)).getString("label"), ((JSONObject)response.get(i)).getString("id"));
			} catch (Exception e) {}
		}		
	}
	
	/**
	 * Returns true only when the first entry whose label matches has "reg_process" equal to "1".
	 * The search stops at that first match even when the result is false.
	 */
	public boolean isRequiredAttachment(String rwaLabel) {
		boolean isRequired = false;
		if (response != null && rwaLabel != null && rwaLabel.length() != 0) {
			for (int i = 0; i < response.length(); i++) {
				try {
					if (response.get(i) instanceof JSONObject) {
						if (((JSONObject)response.get(i)).getString("label").compareToIgnoreCase(rwaLabel) == 0) {
							if (((JSONObject)response.get(i)).getString("reg_process").compareToIgnoreCase("1") == 0) {
								isRequired = true;
							}
							break;
						}
					}
				} catch (Exception e) {}
 			}
		}
		return isRequired;
	}
}
