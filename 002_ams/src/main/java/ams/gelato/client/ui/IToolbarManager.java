/*
 * Creates, looks up and activates named toolbars, and registers button images by name.
 */
package ams.gelato.client.ui;

import java.util.HashMap;

public interface IToolbarManager
{
	public IToolbar addToolbar(String name);
	public IToolbar getToolbar(String name);
	public void applyToolbar(String name);
	public void addButtonImagesByResource(HashMap<String, String> buttonImages);
}
