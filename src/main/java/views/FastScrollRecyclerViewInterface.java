/*
 * Adapter contract the fast-scroll list and its decoration query.
 */
package views;

import java.util.HashMap;

public interface FastScrollRecyclerViewInterface {
	public String getTitle(int position);
	public HashMap<String, Integer> getMapIndex();
	public boolean hasHeader();
	public boolean hasFooter();
}
