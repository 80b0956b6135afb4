// Stand-in for AgentWeb's message texts: the texts of the forced-download prompt.
package com.just.agentweb;

public class DefaultMsgConfig {

    /**
     * Texts of the prompt shown before a download that must be confirmed.
     */
    public static class DownLoadMsgConfig {

        private final String title = "提示";
        private final String message = "您正在使用移动网络，确定下载吗？";
        private final String download = "下载";
        private final String cancel = "取消";

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }

        public String getDownload() {
            return download;
        }

        public String getCancel() {
            return cancel;
        }
    }
}
