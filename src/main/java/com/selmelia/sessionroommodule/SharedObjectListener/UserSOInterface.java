/*
 * Callbacks for a user entering, with a shared object name and video view, or leaving.
 */
package com.selmelia.sessionroommodule.SharedObjectListener;

import com.selmelia.sessionroommodule.VideoView;

public interface UserSOInterface {

    void onUserIn(String userName,String so, VideoView vv);

    void onUserOut(String userName,String userId);
}
