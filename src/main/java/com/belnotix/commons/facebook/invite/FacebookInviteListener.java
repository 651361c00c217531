package com.belnotix.commons.facebook.invite;

/**
 * Result of an invite: the number of friends the request went to, and of those newly invited.
 */
public interface FacebookInviteListener {
    /**
     * As called by FacebookInviteManager, invited is never more than sent.
     */
    void onSuccess(int sent, int invited);

    void onError();

    void onCancel();
}
