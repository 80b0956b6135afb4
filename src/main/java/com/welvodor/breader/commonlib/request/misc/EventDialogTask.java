/*
 * Loads the list of operation event dialogs with a plain POST that has no activity and no
 * parameters. The whole body is mapped into an OperationEventModel. onHandleCode routes code 100
 * through onRequestSuccess and any other code through onRequestFailed.
 */
package com.welvodor.breader.commonlib.request.misc;

import com.colossus.common.net.callback.AdStubCallback;
import com.colossus.common.util.JsonUtil;
import com.welvodor.breader.commonlib.external.EncryptedTask;
import com.welvodor.breader.commonlib.external.UserSession;
import com.welvodor.breader.commonlib.model.OperationEventModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EventDialogTask extends EncryptedTask {
    public EventDialogTask(AdStubCallback listener) {
        super(null, listener);

        String url = UserSession.getApiHost() + "/api/operation/eventDialogList";
        Map<String, String> params = new HashMap<String, String>();
        onStartTaskPost(url, params, "");
    }

    @Override
    public Object onParserData(JSONObject data) throws Exception {
        // data.toString() is called directly, so a null body throws here.
        return JsonUtil.fromJson(data.toString(), OperationEventModel.class);
    }

    @Override
    public boolean onHandleCode(int code, String msg, Object data) {
        if (code == 100) {
            onRequestSuccess(data);
        } else {
            onRequestFailed(msg);
        }

        return true;
    }

    @Override
    public boolean onRequestFailed(String message) {
        if (null != listener)
            listener.fail(message);

        return true;
    }

    @Override
    public void onRequestSuccess(Object data) {
        if (null != listener)
            listener.success(data);
    }

    @Override
    public void onRequestCancel() {

    }
}
