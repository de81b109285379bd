/*
 * Receives a status code with either a parsed JSON object or an error message.
 */
package unnamed;

import org.json.JSONObject;

public interface JsonResponseListener {
	void onSuccess(int statusCode, JSONObject response);
	void onFailure(int statusCode, String errorMessage);
}
