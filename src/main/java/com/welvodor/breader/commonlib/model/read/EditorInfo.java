package com.welvodor.breader.commonlib.model.read;

/**
 * One editor of the store's editor list (editorInfoList item). JSON key = field name.
 */
public class EditorInfo {
    public String editorId;
    public String editorName;
    public String avatarUrl;
    public String intro;
}
