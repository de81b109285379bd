/*
 * Receives the stages of an HTTP request: start, failure, success with raw bytes, and progress.
 */
package unnamed;

public interface HttpCallback {

    public void onStart();

    public void onFailure(int statusCode, String errorMessage);

    public void onSuccess(int responseCode, byte[] result);

    public void onProgress(long max, long current);
}
