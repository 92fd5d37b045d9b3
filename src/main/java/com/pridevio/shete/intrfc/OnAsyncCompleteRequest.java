package com.pridevio.shete.intrfc;

/**
 * The same reply callback as com.pridevio.shete.OnAsyncCompleteRequest, under the name most
 * screens import; CustomAsync accepts either.
 */
public interface OnAsyncCompleteRequest extends com.pridevio.shete.OnAsyncCompleteRequest {
}
