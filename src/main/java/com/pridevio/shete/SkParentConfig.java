/*
 * Shared constants; MESSAGE_KEY names the intent extra holding the pushed JSON.
 */
package com.pridevio.shete;

public interface SkParentConfig {

    // Google project id
    public static final String GOOGLE_PROJECT_ID = "YOUR_GCM_SENDER_ID";

    public static final String MESSAGE_KEY = "message";

}
