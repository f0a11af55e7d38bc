/*
 * Callback that passes the clicked item to its handler as a JSONObject.
 */
package my_interface;

import org.json.JSONObject;

public interface OnItemClickListener
{
	void OnItemClicked(JSONObject item);
}
