package ams.gelato.client;

import java.util.EventListener;

import unnamed.StatusEvent;

public interface ResultListener extends EventListener
{
	public void onResult(StatusEvent result);
}
