// Stand-in for Firebase Messaging's Unity activity (not served): a plain UnityPlayerActivity.
package com.google.firebase;

import com.unity3d.player.UnityPlayerActivity;

public class MessagingUnityPlayerActivity extends UnityPlayerActivity {
}
