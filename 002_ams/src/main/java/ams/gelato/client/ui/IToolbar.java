/*
 * A toolbar whose buttons are identified by string ids.
 */
package ams.gelato.client.ui;

public interface IToolbar
{
	public void addButton(String id, String image, int insertPosition, IToolbarClickListener clickListener);
	public void setButtonEnabled(String id, boolean enabled);
}
