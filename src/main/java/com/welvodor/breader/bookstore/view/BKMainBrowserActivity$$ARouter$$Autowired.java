/*
 * Fills a BKMainBrowserActivity's url and referer fields from the "url" and "Referer" string
 * extras of its launching intent when inject is called, first looking up ARouter's
 * SerializationService and keeping it in a field.
 */
package com.welvodor.breader.bookstore.view;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class BKMainBrowserActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object obj) {
        this.serializationService = ARouter.getInstance().navigation(SerializationService.class);
        BKMainBrowserActivity bKMainBrowserActivity = (BKMainBrowserActivity) obj;
        bKMainBrowserActivity.url = bKMainBrowserActivity.getIntent().getStringExtra("url");
        bKMainBrowserActivity.referer = bKMainBrowserActivity.getIntent().getStringExtra("Referer");
    }
}
