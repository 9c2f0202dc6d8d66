package app.shared.main.ui.tutor.coupons.models;

import com.google.gson.JsonElement;

/**
 * The reply to a coupon action (status change, delete, limit change): data tells what was done,
 * result whether it succeeded and the coupon's new state.
 */
public class CouponActionResponse {
    public static class Data {
        private Boolean deleted;
        private Boolean statusUpdate;

        public Boolean getDeleted() {
            return deleted;
        }

        public Boolean getStatusUpdate() {
            return statusUpdate;
        }
    }

    public static class Result {
        private boolean success;
        private JsonElement data;

        public boolean isSuccess() {
            return success;
        }

        public JsonElement data() {
            return data;
        }
    }

    private Data data;
    private Result result;

    public Data getData() {
        return data;
    }

    public Result getResult() {
        return result;
    }
}
