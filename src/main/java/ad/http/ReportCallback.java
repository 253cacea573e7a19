package ad.http;

/**
 * Hears the outcome of one report upload, exactly once.
 */
public interface ReportCallback {
    void onSuccess(String resp);

    void onFailure(int errCode, String resp);
}
