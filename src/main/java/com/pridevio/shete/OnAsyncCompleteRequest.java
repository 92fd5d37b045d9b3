/*
 * Callback that hands a finished request's raw reply text to its caller.
 */
package com.pridevio.shete;

public interface OnAsyncCompleteRequest {

	void asyncResponse(String response);
}
