/*
 * Callback for a friend invite: a URL and changed ids on success, nothing on failure.
 */
package com.vallaria.support.listener;

import java.util.List;

public interface OnInviteFbFriendsListener {
    void onSuccess(String url, List<String> changedIds);
    void onFail();
}
