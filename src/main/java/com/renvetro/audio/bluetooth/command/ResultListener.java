package com.renvetro.audio.bluetooth.command;

public interface ResultListener {
	void onSuccess(boolean result);

	void onFailure(boolean result);
}
