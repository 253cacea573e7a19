package ad.telemetry;

import android.content.Context;

import java.util.HashMap;

import ad.http.ReportCallback;

public class AdReportSender {
    private DeviceInfo deviceInfo;
    private static  AdReportSender instance;
    private AdReportSender() {

    }
    public static AdReportSender getInstance() {
        if(instance == null){
            instance = new AdReportSender();
        }
        return instance;
    }
    public void send(Context context, int appId, String campaignId, String adChannel, String adType,
                   String adId, String oaid, final ReportCallback callback) {
        // DeviceInfo is built from the first caller's Context and reused; later contexts never
        // refresh it.
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo(context);
        }

        // Each value is concatenated with "", so a null field is sent as the text "null".
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("app", appId + "");
        data.put("campaign_id", campaignId + "");
        data.put("ad_channel", adChannel + "");
        data.put("ad_type", adType + "");
        data.put("ad_id", adId + "");
        data.put("uuid", deviceInfo.getUuid() + "");
        // idfa is always sent empty.
        data.put("idfa", "");
        data.put("imei", deviceInfo.getImei() + "");
        data.put("oaid", oaid + "");
        data.put("manufacturer", deviceInfo.getManufacturer() + "");
        data.put("model", deviceInfo.getModel() + "");
        data.put("version", deviceInfo.getOsVersion() + "");
        data.put("screen", deviceInfo.getScreen() + "");
        data.put("network", deviceInfo.getNetwork() + "");
        data.put("user_agent", RequestUtil.getUserAgent(context) + "");
        // sign must be computed last, after every other field is in the map.
        data.put("sign", RequestUtil.sign(data));
        ReportUploader.upload(context, ReportUploader.COLLECT_URL, callback, data);
    }

}
