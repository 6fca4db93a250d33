package com.vallaria.support.listener;

/**
 * Held in {@link ListenerContainer}.
 */
public interface OnLoginListener {
}
