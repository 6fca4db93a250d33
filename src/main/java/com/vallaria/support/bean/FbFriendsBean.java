package com.vallaria.support.bean;

import java.io.Serializable;

/**
 * One entry of the list that OnFbFriendsListener.onSuccess gives.
 */
public class FbFriendsBean implements Serializable {
}
