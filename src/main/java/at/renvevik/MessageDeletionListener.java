/*
 * Callback interface with one method, called when deleting a message fails.
 */
package at.renvevik;

public interface MessageDeletionListener {
	public void onMessageDeletionError();
}
