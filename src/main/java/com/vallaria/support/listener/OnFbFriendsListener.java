/*
 * Callback for a friends query: a bean list on success, nothing on failure.
 */
package com.vallaria.support.listener;

import com.vallaria.support.bean.FbFriendsBean;

import java.util.List;

public interface OnFbFriendsListener {
    void onSuccess(List<FbFriendsBean> data);
    void onFail();
}
