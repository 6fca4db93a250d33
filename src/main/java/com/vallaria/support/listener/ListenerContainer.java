/*
 * Static slots for the host's callbacks, each null until assigned; auto-login reuses the
 * OnLoginListener type in its own slot.
 */
package com.vallaria.support.listener;

public class ListenerContainer
{
    public static OnInitListener sOnInitListener;

    public static OnLoginListener sOnLoginListener;
    public static OnLogoutListener sOnLogoutListener;
    public static OnPayListenter sOnPayListenter;

    public static OnLoginListener sOnAutoLoginListener;

    public static OnFbFriendsListener sOnFbFriendsListener;
    public static OnInviteFbFriendsListener sOnInviteFbFriendsListener;
}
