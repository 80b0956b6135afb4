// Stand-in for the CSJ (Pangle) ad SDK: the type of the app's global download listener (no callbacks used).
package com.bytedance.sdk.openadsdk;

public interface TTGlobalDownloadListener {
}
