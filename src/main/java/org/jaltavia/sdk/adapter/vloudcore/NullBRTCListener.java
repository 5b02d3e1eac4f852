package org.jaltavia.sdk.adapter.vloudcore;

import org.jaltavia.sdk.BRTCListener;

/** Takes the callbacks while the application has set no listener. */
class NullBRTCListener extends BRTCListener {
}
