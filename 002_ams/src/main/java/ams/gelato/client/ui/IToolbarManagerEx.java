/*
 * Adds a way to register button images as Android Drawable objects.
 */
package ams.gelato.client.ui;

import android.graphics.drawable.Drawable;

import java.util.HashMap;

public interface IToolbarManagerEx extends IToolbarManager 
{
	public void addButtonImagesByDrawable(HashMap<String,Drawable> buttonImages);
}
