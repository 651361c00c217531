/*
 * Receives the outcome of a friends request: a filtered list, an error or a cancel.
 */
package com.belnotix.commons.facebook.friends;

import java.util.List;

public interface FacebookFriendsRequestListener {
    void onSuccess(List<FacebookFriend> friends);
    void onError();
    void onCancel();
}
