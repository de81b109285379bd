/*
 * Callback receiving a share button's id string and an untyped extra.
 */
package unnamed;

public interface ShareActionListener {
    void onShareAction(String buttonId, Object extra);
}
