package ad.telemetry;

import android.content.Context;

import ad.http.ReportCallback;

public class AdReporter {
    /**
     * Fire-and-forget entry point: any exception from building or sending the report is swallowed,
     * and the callback ignores both outcomes.
     */
    static public void report(Context context, int appId, String campaignId, String adChannel, String adType,
                              String adId, String oaid) {
        try {
            AdReportSender.getInstance().send(context, appId, campaignId, adChannel, adType, adId, oaid,
                    new ReportCallback() {
                        @Override
                        public void onSuccess(String resp) {
                        }

                        @Override
                        public void onFailure(int errCode, String resp) {
                        }
                    });
        } catch (Exception e) {
        }
    }
}
