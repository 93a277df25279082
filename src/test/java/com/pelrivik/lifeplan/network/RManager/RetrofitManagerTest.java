package com.pelrivik.lifeplan.network.RManager;

import com.pelrivik.lifeplan.AppTestBase;
import com.pelrivik.lifeplan.R;
import com.pelrivik.lifeplan.manager.UtilManager;
import com.pelrivik.lifeplan.model.Request.AppInfo;
import com.pelrivik.lifeplan.model.Request.FCMRegister;
import com.pelrivik.lifeplan.model.Response.RAppInfo;
import com.pelrivik.lifeplan.model.Response.RFCMRegister;
import com.pelrivik.lifeplan.server.RestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import retrofit2.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The two calls MainActivity makes on resume (J13 app_info, J46 FCM register), sent through
 * RetrofitManager to the REST stand-in as the app builds their bodies.
 */
public class RetrofitManagerTest extends AppTestBase {

    private RestServer server;

    @Before
    public void startServer() throws Exception {
        server = new RestServer(0).start();
        System.setProperty("lifeplan.server_url", server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty("lifeplan.server_url");
        server.stop();
    }

    private RAppInfo.Param appInfo(String version) throws Exception {
        AppInfo info = new AppInfo();
        info.app_name = app.getString(R.string.app_name_for_server);
        info.app_version = version;
        Response<RAppInfo> response = RetrofitManager.getInstance().getAppInfo(info).execute();
        assertTrue(response.isSuccessful());
        assertEquals(0, response.body().getResult().code);
        return response.body().getParam();
    }

    // J13: the latest version comes back only to an older app; the notice goes to every app.
    @Test
    public void appInfoGivesUpdateOnlyToOlderAppAndTheNotice() throws Exception {
        String version = UtilManager.getInstance().getAppVersionString(app);
        assertEquals("", appInfo(version).getLatest_version());
        assertEquals(0, appInfo(version).getNotice_enable());

        server.setUpdate("9.1.0", "A new version is out", "https://app.example/");
        RAppInfo.Param param = appInfo(version);
        assertEquals("9.1.0", param.getLatest_version());
        assertEquals("A new version is out", param.getUpdate_msg());
        assertEquals("https://app.example/", param.getUpdate_url());
        assertEquals("", appInfo("9.1.0").getLatest_version());

        server.setNotice("Welcome");
        param = appInfo("9.1.0");
        assertEquals(1, param.getNotice_enable());
        assertEquals("Welcome", param.getNotice_msg());
    }

    // J46: the token is registered (code 0, complete_flag 1) and kept by the server once.
    @Test
    public void fcmRegisterStoresTheToken() throws Exception {
        FCMRegister fcm = new FCMRegister();
        fcm.app_name = app.getString(R.string.app_name_for_server);
        fcm.fcm = "token-0123456789";
        fcm.language = "en";
        for (int i = 0; i < 2; i++) {
            Response<RFCMRegister> response = RetrofitManager.getInstance().registerFCM(fcm).execute();
            assertTrue(response.isSuccessful());
            assertEquals(0, response.body().getResult().code);
            assertEquals(1, response.body().getParam().getComplete_flag());
        }
        assertEquals(1, server.tokens().size());
        assertEquals("token-0123456789", server.tokens().get(0).get("fcm"));
        assertEquals(fcm.app_name, server.tokens().get(0).get("app_name"));

        // A body without a token is refused with a non-zero code, which leaves the retry flag set.
        fcm.fcm = "";
        assertEquals(1, RetrofitManager.getInstance().registerFCM(fcm).execute().body().getResult().code);
    }
}
