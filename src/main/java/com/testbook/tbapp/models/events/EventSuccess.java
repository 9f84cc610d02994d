/*
 * Event posted on EventBus by BaseApi.sendSuccessEvent, carrying the TYPE it was given.
 */
package com.testbook.tbapp.models.events;

public class EventSuccess {

    public enum TYPE {
        FORGOTPASSWORD, FORGOTPASSWORD_VERIFIED, FORGOTPASSWORD_DONE, CHANG_PASSWORD_SETTINGS,
        CHANG_PASSWORD_INCORRECT, GET_OTP_FAIL, EDITNUMBERDONE, SIGNUPVERIFY, WRONG_OTP_ENTERED,
        CANNOT_SUBMIT_TEST, TEST_RESUME_SUCCESS, TEST_RESUME_ERROR, CANNOT_GET_REFERRALS
    }

    public final TYPE type;

    public EventSuccess(TYPE type) {
        this.type = type;
    }
}
