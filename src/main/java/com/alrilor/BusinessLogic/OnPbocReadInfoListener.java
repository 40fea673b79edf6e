package com.alrilor.BusinessLogic;

/**
 * The result of PbocPro.ReadPbocInfoAsyn: code 0 with the card's reply, 1 read error, 2 time-out,
 * 3 cancelled.
 */
public interface OnPbocReadInfoListener {
    /**
     * Called from onPostExecute on the main thread, and from CancelOperation on the caller's
     * thread.
     */
    void onPbocReadInfoListener(int code, String data, String message);
}
