package my_interface;

/**
 * Lets an object outside the activity receive permission results; AddMemberDialog registers one on
 * Home_Activity.
 */
public interface OnRequestPermissionResultListener
{
	/**
	 * Callback for the result from requesting permissions.
	 *
	 * @param requestCode The request code passed with the permission request.
	 * @param permissions The requested permissions.
	 * @param grantResults The grant results for the corresponding permissions.
	 */
	void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults);
}
