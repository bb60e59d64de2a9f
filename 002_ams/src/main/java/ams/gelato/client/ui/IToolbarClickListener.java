/*
 * Callback that receives the id of a clicked toolbar button.
 */
package ams.gelato.client.ui;

public interface IToolbarClickListener 
{
	public void onToolbarItemClicked(String itemId);
}
