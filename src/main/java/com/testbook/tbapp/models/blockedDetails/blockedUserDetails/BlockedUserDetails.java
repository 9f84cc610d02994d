/*
 * Carries the message that LogoutBlockedUserCoroutine toasts after signing the user out.
 */
package com.testbook.tbapp.models.blockedDetails.blockedUserDetails;

public class BlockedUserDetails {
    public String message;
}
