/*
 * Callbacks for delivering a user ID, a user's level and stats, or an error with text or JSON
 * detail.
 */
package com.branolor.host;

import org.json.JSONObject;

public interface AsynchHttpReceiver {
    public void receiveUserID(String userID);
    public void receiveUserInfo(String name, int level, int hp, int atk, int def, int coin, int bead);
    public void receiveError(Throwable error, String str);
    public void receiveError(Throwable error, JSONObject json);
}
