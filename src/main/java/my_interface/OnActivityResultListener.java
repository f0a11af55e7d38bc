/*
 * Callback that hands an implementer a request code, a result code and the returned Intent.
 */
package my_interface;

import android.content.Intent;

public interface OnActivityResultListener {

	void onActivityResult(int requestCode, int resultCode, Intent data);
}
