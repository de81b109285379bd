/*
 * Receives a status code with either a result message or an error message.
 */
package unnamed;

public interface ResultCallback {
	void onSuccess(int statusCode, String message);
	void onError(int statusCode, String errorMessage);
}
