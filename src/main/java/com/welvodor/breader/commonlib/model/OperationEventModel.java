package com.welvodor.breader.commonlib.model;

import java.util.ArrayList;
import java.util.List;

/**
 * /api/operation/eventDialogList data. PopupManager shows eventList[0] and caches the model with
 * Gson.
 */
public class OperationEventModel {
    public List<EventModel> eventList = new ArrayList<>();

    public static class EventModel {
        public String picUrl;
        /**
         * breader:// link opened by the dialog's tap.
         */
        public String scheme;
        public String eventDesc;
    }
}
