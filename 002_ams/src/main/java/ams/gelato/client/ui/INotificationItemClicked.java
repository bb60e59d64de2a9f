/*
 * Callback that receives the id of a clicked notification item.
 */
package ams.gelato.client.ui;

public interface INotificationItemClicked 
{
	public void onNotificationItemClicked(String itemId);
}
